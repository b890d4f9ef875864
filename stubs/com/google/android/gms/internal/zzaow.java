// Stand-in for the Play services obfuscated nano runtime name of ExtendableMessageNano: keeps unknown fields (tag and raw bytes) and writes them back.
package com.google.android.gms.internal;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public abstract class zzaow<M extends zzaow<M>> extends zzapc {
    protected List<ByteBuffer> bib;
    protected int bik = -1;

    @Override
    public void zza(zzaov output) throws IOException {
        if (bib == null) return;
        for (ByteBuffer field : bib) output.raw.writeRawBytes(field.array());
    }

    @Override
    protected int zzy() {
        int size = 0;
        if (bib != null) for (ByteBuffer field : bib) size += field.capacity();
        return size;
    }

    protected final boolean zza(zzaou input, int tag) throws IOException {
        int start = input.getPosition();
        if (!input.raw.skipField(tag)) return false;
        byte[] body = input.raw.getData(start, input.getPosition() - start);
        byte[] field = new byte[CodedOutputByteBufferNano.computeRawVarint32Size(tag) + body.length];
        CodedOutputByteBufferNano out = CodedOutputByteBufferNano.newInstance(field);
        out.writeRawVarint32(tag);
        out.writeRawBytes(body);
        if (bib == null) bib = new ArrayList<>();
        bib.add(ByteBuffer.wrap(field));
        return true;
    }
}
