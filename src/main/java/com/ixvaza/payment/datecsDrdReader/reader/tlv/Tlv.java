package com.ixvaza.payment.datecsDrdReader.reader.tlv;

import com.ixvaza.encoding.HexCodec;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A BER-TLV data object (tag, length, value) as exchanged with the reader's EMV kernel.
 */
public class Tlv {
    private final int tag;
    private final byte[] value;

    public Tlv(int tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }

    public byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int shift = 24; shift >= 0; shift -= 8) {
            int b = (tag >> shift) & 0xFF;
            if (b != 0 || out.size() > 0 || shift == 0) out.write(b);
        }
        int len = value.length;
        if (len > 0xFF) {
            out.write(0x82);
            out.write(len >> 8);
            out.write(len & 0xFF);
        } else if (len > 0x7F) {
            out.write(0x81);
            out.write(len);
        } else {
            out.write(len);
        }
        out.write(value, 0, len);
        return out.toByteArray();
    }

    public static byte[] encode(List<? extends Tlv> list) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Tlv tlv : list) {
            byte[] b = tlv.encode();
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    /** Splits the data into its top-level data objects. */
    public static List<Tlv> decode(byte[] data) {
        List<Tlv> list = new ArrayList<>();
        int i = 0;
        while (i < data.length) {
            int first = data[i++] & 0xFF;
            if (first == 0x00 || first == 0xFF) continue; // padding between objects
            int tag = first;
            if ((first & 0x1F) == 0x1F) {
                int b;
                do {
                    b = data[i++] & 0xFF;
                    tag = (tag << 8) | b;
                } while ((b & 0x80) != 0);
            }
            int len = data[i++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                for (int k = 0; k < n; k++) len = (len << 8) | (data[i++] & 0xFF);
            }
            byte[] value = new byte[len];
            System.arraycopy(data, i, value, 0, len);
            i += len;
            list.add(new Tlv(tag, value));
        }
        return list;
    }

    public boolean isConstructed() {
        int first = tag;
        while (first > 0xFF) first >>= 8;
        return (first & 0x20) != 0;
    }

    /** Finds the first data object with the given tag, looking inside constructed objects too. */
    public static Tlv find(byte[] data, int tag) {
        for (Tlv tlv : decode(data)) {
            if (tlv.tag == tag) return tlv;
            if (tlv.isConstructed()) {
                Tlv inner = find(tlv.value, tag);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return HexCodec.toHexString(encode()).replace(" ", "");
    }
}
