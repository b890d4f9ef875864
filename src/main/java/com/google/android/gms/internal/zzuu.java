/*
 * Sends one-way status results over Binder under the INearbyBootstrapCallback descriptor.
 * Proxy.zzdr writes a presence marker, then the Status if there is one, and sends code 1 with
 * FLAG_ONEWAY. zza.onTransact reads the marker, rebuilds the Status or leaves it null, and calls
 * zzdr. zzjg chooses between a local implementation and a Proxy for a given IBinder.
 */
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public interface zzuu
  extends IInterface
{
  public abstract void zzdr(Status status)
    throws RemoteException;
  
  public static abstract class zza
    extends Binder
    implements zzuu
  {
    /**
     * Returns null when the binder is null. It skips the Proxy when queryLocalInterface yields an
     * object that implements zzuu.
     */
    public static zzuu zzjg(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.nearby.bootstrap.internal.INearbyBootstrapCallback");
      if ((localInterface != null) && ((localInterface instanceof zzuu))) {
        return (zzuu)localInterface;
      }
      return new Proxy(binder);
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      // Binder.INTERFACE_TRANSACTION: answer with the descriptor
      case INTERFACE_TRANSACTION: 
        reply.writeString("com.google.android.gms.nearby.bootstrap.internal.INearbyBootstrapCallback");
        return true;
      case 1: 
        data.enforceInterface("com.google.android.gms.nearby.bootstrap.internal.INearbyBootstrapCallback");
        Status status = null;
        // A zero marker means the sender passed null. For example, zzdr(null) writes only the
        // token and 0, and the stub then calls zzdr(null) without reading further.
        if (data.readInt() != 0) {
          status = Status.CREATOR.createFromParcel(data);
        }
        zzdr(status);
        return true;
      }
    }
    
    private static class Proxy
      implements zzuu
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
      public void zzdr(Status status)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.gms.nearby.bootstrap.internal.INearbyBootstrapCallback");
          if (status != null)
          {
            data.writeInt(1);
            status.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Because the call is one-way, it passes a null reply and does not wait for zzdr to run
          // on the receiver.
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
