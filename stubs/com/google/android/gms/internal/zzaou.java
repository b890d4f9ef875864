// Stand-in for the Play services obfuscated nano runtime name of CodedInputByteBufferNano: delegates each read to protobuf-javanano.
package com.google.android.gms.internal;

import com.google.protobuf.nano.CodedInputByteBufferNano;

import java.io.IOException;

public final class zzaou {
    final CodedInputByteBufferNano raw;

    zzaou(CodedInputByteBufferNano raw) {
        this.raw = raw;
    }

    public int J() throws IOException { return raw.readTag(); }
    public int N() throws IOException { return raw.readInt32(); }
    public long M() throws IOException { return raw.readInt64(); }
    public int S() throws IOException { return raw.readRawVarint32(); }
    public int X() { return raw.getBytesUntilLimit(); }
    public String readString() throws IOException { return raw.readString(); }
    public byte[] readBytes() throws IOException { return raw.readBytes(); }
    public double readDouble() throws IOException { return raw.readDouble(); }
    public float readFloat() throws IOException { return raw.readFloat(); }
    public int getPosition() { return raw.getPosition(); }
    public void zza(zzapc msg) throws IOException { raw.readMessage(msg); }
    public int zzaei(int length) throws IOException { return raw.pushLimit(length); }
    public void zzaej(int oldLimit) { raw.popLimit(oldLimit); }
    public void zzaek(int position) { raw.rewindToPosition(position); }
}
