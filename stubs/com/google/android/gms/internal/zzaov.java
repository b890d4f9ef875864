// Stand-in for the Play services obfuscated nano runtime name of CodedOutputByteBufferNano: delegates writes and sizes to protobuf-javanano.
package com.google.android.gms.internal;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;

public final class zzaov {
    final CodedOutputByteBufferNano raw;

    zzaov(CodedOutputByteBufferNano raw) {
        this.raw = raw;
    }

    public void zza(int field, zzapc value) throws IOException { raw.writeMessage(field, value); }
    public void zza(int field, double value) throws IOException { raw.writeDouble(field, value); }
    public void zza(int field, byte[] value) throws IOException { raw.writeBytes(field, value); }
    public void zzae(int field, int value) throws IOException { raw.writeInt32(field, value); }
    public void zzb(int field, long value) throws IOException { raw.writeInt64(field, value); }
    public void zzc(int field, float value) throws IOException { raw.writeFloat(field, value); }
    public void zzr(int field, String value) throws IOException { raw.writeString(field, value); }

    public static int zzag(int field, int value) { return CodedOutputByteBufferNano.computeInt32Size(field, value); }
    public static int zze(int field, long value) { return CodedOutputByteBufferNano.computeInt64Size(field, value); }
    public static int zzb(int field, double value) { return CodedOutputByteBufferNano.computeDoubleSize(field, value); }
    public static int zzb(int field, byte[] value) { return CodedOutputByteBufferNano.computeBytesSize(field, value); }
    public static int zzc(int field, zzapc value) { return CodedOutputByteBufferNano.computeMessageSize(field, value); }
    public static int zzd(int field, float value) { return CodedOutputByteBufferNano.computeFloatSize(field, value); }
    public static int zzs(int field, String value) { return CodedOutputByteBufferNano.computeStringSize(field, value); }
    public static int zzaeo(int value) { return CodedOutputByteBufferNano.computeInt32SizeNoTag(value); }
    public static int zztg(String value) { return CodedOutputByteBufferNano.computeStringSizeNoTag(value); }
}
