// Stand-in for the Play services panorama callback binder interface that zzvd receives (descriptor, stub lookup and proxy).
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface zzvc extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.panorama.internal.IPanoramaCallbacks";

    /**
     * Unlike an AIDL-generated stub, no onTransact here, so no transaction reaches an interface
     * method.
     */
    abstract class zza extends Binder implements zzvc {
        public zza() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static zzvc zzjt(final IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof zzvc) return (zzvc) local;
            return new zzvc() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
