/*
 * Exposes three synchronous requests under the ISafetyNetService descriptor. Each takes a zzvn
 * callbacks object through which results can come back one-way. The proxy sends code 1 for the
 * byte-array request, code 2 for the callbacks-only request and code 3 for the request with two
 * strings, an int array and an int; each waits for a reply and calls readException. onTransact
 * reads the same layouts, turns the binder into a zzvn with zzvn.zza.zzkb, calls the matching zza
 * overload and writes a success header. zzkc chooses a local implementation or a Proxy.
 */
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface zzvo
  extends IInterface
{
  public abstract void zza(zzvn callbacks, byte[] bytes)
    throws RemoteException;
  
  public abstract void zza(zzvn callbacks, String string1, int[] intArray, int intValue, String string2)
    throws RemoteException;
  
  public abstract void zza(zzvn callbacks)
    throws RemoteException;
  
  public static abstract class zza
    extends Binder
    implements zzvo
  {
    /**
     * A null binder gives null. A local object under this descriptor that implements zzvo is
     * returned directly, and other binders are wrapped in a Proxy.
     */
    public static zzvo zzkc(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.safetynet.internal.ISafetyNetService");
      if ((localInterface != null) && ((localInterface instanceof zzvo))) {
        return (zzvo)localInterface;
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
        reply.writeString("com.google.android.gms.safetynet.internal.ISafetyNetService");
        return true;
      case 1: 
        data.enforceInterface("com.google.android.gms.safetynet.internal.ISafetyNetService");
        // zzkb returns null for a null binder, so a caller that sent no callbacks reaches zza with
        // null. createByteArray returns the array the proxy wrote, including null.
        zza(zzvn.zza.zzkb(data.readStrongBinder()), data.createByteArray());
        // The proxy calls readException on this reply, and that call needs this header to report
        // success.
        reply.writeNoException();
        return true;
      case 2: 
        data.enforceInterface("com.google.android.gms.safetynet.internal.ISafetyNetService");
        zza(zzvn.zza.zzkb(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 3: 
        data.enforceInterface("com.google.android.gms.safetynet.internal.ISafetyNetService");
        // Java evaluates arguments left to right, so these reads follow the proxy's write order:
        // binder, string1, int array, int, string2.
        zza(zzvn.zza.zzkb(data.readStrongBinder()), data.readString(), data.createIntArray(), data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      }
    }
    
    private static class Proxy
      implements zzvo
    {
      private IBinder remote;
      
      Proxy(IBinder binder)
      {
        this.remote = binder;
      }
      
      @Override
      public void zza(zzvn callbacks, byte[] bytes)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.gms.safetynet.internal.ISafetyNetService");
          IBinder callbacksBinder = null;
          if (callbacks != null) {
            callbacksBinder = callbacks.asBinder();
          }
          // A null callbacks object is still written, as a null binder, so the receiver finds the
          // following fields where it expects them.
          data.writeStrongBinder(callbacksBinder);
          data.writeByteArray(bytes);
          this.remote.transact(1, data, reply, 0);
          // readException rethrows an exception the service wrote into the reply. After a
          // writeNoException header it returns normally.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void zza(zzvn callbacks, String string1, int[] intArray, int intValue, String string2)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.gms.safetynet.internal.ISafetyNetService");
          IBinder callbacksBinder = null;
          if (callbacks != null) {
            callbacksBinder = callbacks.asBinder();
          }
          data.writeStrongBinder(callbacksBinder);
          data.writeString(string1);
          data.writeIntArray(intArray);
          data.writeInt(intValue);
          data.writeString(string2);
          this.remote.transact(3, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      @Override
      public void zza(zzvn callbacks)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.gms.safetynet.internal.ISafetyNetService");
          IBinder callbacksBinder = null;
          if (callbacks != null) {
            callbacksBinder = callbacks.asBinder();
          }
          data.writeStrongBinder(callbacksBinder);
          // Code 2 carries the callbacks binder alone, so the service reads nothing after it.
          this.remote.transact(2, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          // Both parcels are released in finally, whether transact succeeds or throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
