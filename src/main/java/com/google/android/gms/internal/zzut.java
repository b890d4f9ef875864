/*
 * Delivers two one-way notifications under the IDataListener descriptor: a byte array through zzae
 * and an error code through onError. zzjf turns an IBinder into a zzut, using a registered local
 * implementation when there is one and a Proxy otherwise. The proxy sends code 1 for zzae and code
 * 2 for onError with FLAG_ONEWAY, and onTransact maps those codes back to the same methods.
 */
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface zzut
  extends IInterface
{
  public abstract void onError(int error)
    throws RemoteException;
  
  public abstract void zzae(byte[] bytes)
    throws RemoteException;
  
  public static abstract class zza
    extends Binder
    implements zzut
  {
    /**
     * Null in gives null out. A binder whose local interface under this descriptor implements zzut
     * is returned as it is; any other binder is wrapped.
     */
    public static zzut zzjf(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.nearby.bootstrap.internal.IDataListener");
      if ((localInterface != null) && ((localInterface instanceof zzut))) {
        return (zzut)localInterface;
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
        reply.writeString("com.google.android.gms.nearby.bootstrap.internal.IDataListener");
        return true;
      case 2: 
        data.enforceInterface("com.google.android.gms.nearby.bootstrap.internal.IDataListener");
        // No reply is written for codes 1 and 2, because the proxy sends them one-way with a null
        // reply parcel.
        onError(data.readInt());
        return true;
      case 1: 
        data.enforceInterface("com.google.android.gms.nearby.bootstrap.internal.IDataListener");
        zzae(data.createByteArray());
        return true;
      }
    }
    
    private static class Proxy
      implements zzut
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
      public void zzae(byte[] bytes)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.gms.nearby.bootstrap.internal.IDataListener");
          // writeByteArray puts a length before the bytes and marks a null array, and
          // createByteArray on the receiving side uses this to rebuild the array or return null.
          data.writeByteArray(bytes);
          // A one-way transact returns once the data is sent, so this caller hears nothing of
          // failures inside the receiver's zzae and needs no reply parcel.
          this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      @Override
      public void onError(int error)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.gms.nearby.bootstrap.internal.IDataListener");
          data.writeInt(error);
          this.remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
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
