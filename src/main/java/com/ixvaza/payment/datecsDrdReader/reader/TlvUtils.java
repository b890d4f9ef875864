package com.ixvaza.payment.datecsDrdReader.reader;

import com.ixvaza.encoding.HexCodec;
import com.ixvaza.payment.datecsDrdReader.reader.tlv.Tlv;

public class TlvUtils {

    public static Tlv build(int tag, String hexValue) {
        return new Tlv(tag, HexCodec.fromHexSkipping(hexValue, ' '));
    }

    /** Reads the value as an unsigned big-endian number. */
    public static int toInt(byte[] value) {
        int result = 0;
        for (byte b : value) {
            result = (result << 8) | (b & 0xFF);
        }
        return result;
    }
}
