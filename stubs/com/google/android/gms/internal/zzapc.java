// Stand-in for the Play services obfuscated nano runtime name of MessageNano: hands parsing and writing on to protobuf-javanano.
package com.google.android.gms.internal;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public abstract class zzapc extends MessageNano {
    public abstract zzapc zzb(zzaou input) throws IOException;

    public void zza(zzaov output) throws IOException {
    }

    protected int zzy() {
        return 0;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return zzb(new zzaou(input));
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        zza(new zzaov(output));
    }

    @Override
    protected int computeSerializedSize() {
        return zzy();
    }

    public static <T extends zzapc> T zza(T msg, byte[] data) throws zzapb {
        try {
            return MessageNano.mergeFrom(msg, data);
        } catch (InvalidProtocolBufferNanoException e) {
            throw new zzapb(e.getMessage());
        }
    }
}
