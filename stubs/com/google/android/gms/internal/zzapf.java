// Stand-in for the Play services obfuscated nano runtime name of WireFormatNano: empty arrays and repeated-field length from protobuf-javanano.
package com.google.android.gms.internal;

import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class zzapf {
    public static final int[] bim = WireFormatNano.EMPTY_INT_ARRAY;
    public static final String[] bir = WireFormatNano.EMPTY_STRING_ARRAY;
    public static final byte[] bit = WireFormatNano.EMPTY_BYTES;

    public static int zzc(zzaou input, int tag) throws IOException {
        return WireFormatNano.getRepeatedFieldArrayLength(input.raw, tag);
    }
}
