// Stand-in for the Play services obfuscated nano runtime name of InvalidProtocolBufferNanoException (work done by protobuf-javanano).
package com.google.android.gms.internal;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;

public class zzapb extends InvalidProtocolBufferNanoException {
    public zzapb(String message) {
        super(message);
    }
}
