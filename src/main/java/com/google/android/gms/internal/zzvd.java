/*
 * Forwards one request, zza(zzvc, Uri, Bundle, boolean), one-way across Binder under the
 * IPanoramaService descriptor. Proxy.zza writes the callback binder, then a presence marker with
 * the Uri, then a marker with the Bundle, then the boolean as an int, and sends code 1.
 * zza.onTransact reads these back in the same order. zzju chooses the local implementation or a
 * Proxy.
 */
package com.google.android.gms.internal;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface zzvd
  extends IInterface
{
  public abstract void zza(zzvc callback, Uri uri, Bundle bundle, boolean flag)
    throws RemoteException;
  
  public static abstract class zza
    extends Binder
    implements zzvd
  {
    public static zzvd zzju(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.panorama.internal.IPanoramaService");
      if ((localInterface != null) && ((localInterface instanceof zzvd))) {
        return (zzvd)localInterface;
      }
      return new Proxy(binder);
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      Bundle bundle = null;
      boolean flag = false;
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      // Binder.INTERFACE_TRANSACTION: answer with the descriptor
      case INTERFACE_TRANSACTION: 
        reply.writeString("com.google.android.gms.panorama.internal.IPanoramaService");
        return true;
      case 1: 
        data.enforceInterface("com.google.android.gms.panorama.internal.IPanoramaService");
        // The callback arrives as a raw IBinder and is converted through zzvc.zza.zzjt before
        // being passed on.
        zzvc callback = zzvc.zza.zzjt(data.readStrongBinder());
        Uri uri = null;
        if (data.readInt() != 0) {
          uri = Uri.CREATOR.createFromParcel(data);
        }
        // Reads must follow the proxy's write order: callback, Uri marker and Uri, Bundle marker
        // and Bundle, then flag. Reading out of order would misinterpret the parcel.
        if (data.readInt() != 0) {
          bundle = Bundle.CREATOR.createFromParcel(data);
        }
        // The boolean travels as an int. The proxy writes 1 or 0, and any non-zero value reads as
        // true.
        if (data.readInt() != 0) {
          flag = true;
        }
        zza(callback, uri, bundle, flag);
        return true;
      }
    }
    
    private static class Proxy
      implements zzvd
    {
      private IBinder remote;
      
      Proxy(IBinder binder)
      {
        this.remote = binder;
      }
      
      @Override
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      @Override
      public void zza(zzvc callback, Uri uri, Bundle bundle, boolean flag)
        throws RemoteException
      {
        int i = 0;
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.gms.panorama.internal.IPanoramaService");
          // A null callback is written as a null binder instead of being skipped, so the later
          // fields stay where the stub expects them.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          if (uri != null)
          {
            data.writeInt(1);
            uri.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          if (bundle != null)
          {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          if (flag) {
            i = 1;
          }
          // For example, zza(cb, null, bundle, true) writes the binder, 0, then 1 followed by the
          // bundle, and finally 1.
          data.writeInt(i);
          // No reply parcel is used because the call is one-way, so the caller returns before the
          // service handles it.
          this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
    }
  }
}
