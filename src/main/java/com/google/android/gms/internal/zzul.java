/*
 * Carries one callback, zzj(int, Bundle), across a Binder boundary under the IAddressCallbacks
 * descriptor. Receivers extend zza, whose constructor registers that descriptor so that zzgo hands
 * back the object itself within the same process and wraps any other IBinder in Proxy. Proxy.zzj
 * flattens its arguments into a Parcel and sends code 2 synchronously, and zza.onTransact reads
 * the same fields in the same order before calling zzj.
 */
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface zzul
  extends IInterface
{
  public abstract void zzj(int value, Bundle bundle)
    throws RemoteException;
  
  public static abstract class zza
    extends Binder
    implements zzul
  {
    public zza()
    {
      attachInterface(this, "com.google.android.gms.identity.intents.internal.IAddressCallbacks");
    }
    
    /**
     * Returns null for a null binder. When queryLocalInterface finds an object under this
     * descriptor that implements zzul, that object is returned and no parceling happens; otherwise
     * calls go through a new Proxy.
     */
    public static zzul zzgo(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.identity.intents.internal.IAddressCallbacks");
      if ((localInterface != null) && ((localInterface instanceof zzul))) {
        return (zzul)localInterface;
      }
      return new Proxy(binder);
    }
    
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      Bundle bundle = null;
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      // Binder.INTERFACE_TRANSACTION: answer with the descriptor
      case INTERFACE_TRANSACTION: 
        reply.writeString("com.google.android.gms.identity.intents.internal.IAddressCallbacks");
        return true;
      case 2: 
        // Throws if the caller's interface token does not match, so a parcel meant for another
        // interface is not misread.
        data.enforceInterface("com.google.android.gms.identity.intents.internal.IAddressCallbacks");
        int value = data.readInt();
        // a non-zero marker precedes a present Bundle
        if (data.readInt() != 0) {
          bundle = Bundle.CREATOR.createFromParcel(data);
        }
        zzj(value, bundle);
        // The proxy sends without FLAG_ONEWAY and calls readException on the reply, so it needs
        // this success header.
        reply.writeNoException();
        return true;
      }
    }
    
    private static class Proxy
      implements zzul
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
      public void zzj(int value, Bundle bundle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.gms.identity.intents.internal.IAddressCallbacks");
          data.writeInt(value);
          // For example, zzj(7, null) writes the token, 7 and 0; the stub reads 7, sees marker 0
          // and passes a null Bundle.
          if (bundle != null)
          {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.remote.transact(2, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          // Both parcels come from obtain and are recycled in finally, even if transact or
          // readException throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
