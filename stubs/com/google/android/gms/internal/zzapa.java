// Stand-in for the Play services obfuscated nano runtime name of InternalNano: lock and array equals/hashCode from protobuf-javanano.
package com.google.android.gms.internal;

import com.google.protobuf.nano.InternalNano;

public final class zzapa {
    public static final Object bij = InternalNano.LAZY_INIT_LOCK;

    public static boolean equals(int[] a, int[] b) { return InternalNano.equals(a, b); }
    public static boolean equals(Object[] a, Object[] b) { return InternalNano.equals(a, b); }
    public static int hashCode(int[] a) { return InternalNano.hashCode(a); }
    public static int hashCode(Object[] a) { return InternalNano.hashCode(a); }
}
