/*
 * Carries three one-way result callbacks under the ISafetyNetCallbacks descriptor: a Status with
 * AttestationData on code 1, a String on code 2, and a Status with SafeBrowsingData on code 3.
 * Receivers extend zza, whose constructor attaches the descriptor so that zzkb returns the object
 * itself within the same process; remote binders are wrapped in Proxy. Each Proxy method writes
 * the interface token and its arguments and sends its code with FLAG_ONEWAY. onTransact reads the
 * same layout back and dispatches by code. The two zza overloads differ only in their second
 * parcelable, so the code alone tells the receiver which one to call.
 */
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.AttestationData;
import com.google.android.gms.safetynet.SafeBrowsingData;

public interface zzvn
  extends IInterface
{
  public abstract void zza(Status status, AttestationData attestationData)
    throws RemoteException;
  
  public abstract void zza(Status status, SafeBrowsingData safeBrowsingData)
    throws RemoteException;
  
  public abstract void zznh(String value)
    throws RemoteException;
  
  public static abstract class zza
    extends Binder
    implements zzvn
  {
    public zza()
    {
      // Registering the descriptor here lets queryLocalInterface in zzkb find this object.
      attachInterface(this, "com.google.android.gms.safetynet.internal.ISafetyNetCallbacks");
    }
    
    /**
     * A null binder gives null. A matching local zzvn is returned directly, and any other binder
     * gets a Proxy.
     */
    public static zzvn zzkb(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.safetynet.internal.ISafetyNetCallbacks");
      if ((localInterface != null) && ((localInterface instanceof zzvn))) {
        return (zzvn)localInterface;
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
      // These start as null, so an absent marker leaves the matching argument null when it is
      // dispatched.
      AttestationData attestationData = null;
      SafeBrowsingData safeBrowsingData = null;
      Status status = null;
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      // Binder.INTERFACE_TRANSACTION: answer with the descriptor
      case INTERFACE_TRANSACTION: 
        reply.writeString("com.google.android.gms.safetynet.internal.ISafetyNetCallbacks");
        return true;
      case 1: 
        data.enforceInterface("com.google.android.gms.safetynet.internal.ISafetyNetCallbacks");
        // Each parcelable follows a 0 or 1 marker. For example, a proxy call zza(null, data)
        // writes 0, then 1 and the AttestationData, so status stays null here and attestationData
        // is rebuilt.
        if (data.readInt() != 0) {
          status = Status.CREATOR.createFromParcel(data);
        }
        if (data.readInt() != 0) {
          attestationData = AttestationData.CREATOR.createFromParcel(data);
        }
        zza(status, attestationData);
        return true;
      // Code 3 has the same Status-plus-parcelable layout as code 1 but rebuilds SafeBrowsingData,
      // so swapping the codes would misparse the second object.
      case 3: 
        data.enforceInterface("com.google.android.gms.safetynet.internal.ISafetyNetCallbacks");
        if (data.readInt() != 0) {
          status = Status.CREATOR.createFromParcel(data);
        }
        if (data.readInt() != 0) {
          safeBrowsingData = SafeBrowsingData.CREATOR.createFromParcel(data);
        }
        zza(status, safeBrowsingData);
        return true;
      case 2: 
        data.enforceInterface("com.google.android.gms.safetynet.internal.ISafetyNetCallbacks");
        zznh(data.readString());
        // None of these cases writes a reply, which matches the proxy's one-way sends with a null
        // reply parcel.
        return true;
      }
    }
    
    private static class Proxy
      implements zzvn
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
      public void zza(Status status, AttestationData attestationData)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.gms.safetynet.internal.ISafetyNetCallbacks");
          if (status != null)
          {
            data.writeInt(1);
            status.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          if (attestationData != null)
          {
            data.writeInt(1);
            attestationData.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // With FLAG_ONEWAY this returns without waiting, so an exception thrown inside the
          // receiver's zza is not reported back here.
          this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      @Override
      public void zza(Status status, SafeBrowsingData safeBrowsingData)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.gms.safetynet.internal.ISafetyNetCallbacks");
          if (status != null)
          {
            data.writeInt(1);
            status.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          if (safeBrowsingData != null)
          {
            data.writeInt(1);
            safeBrowsingData.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Code 3 selects the SafeBrowsingData overload on the receiving side.
          this.remote.transact(3, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      @Override
      public void zznh(String value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.gms.safetynet.internal.ISafetyNetCallbacks");
          // writeString accepts null, and readString on the other side gives it back as null.
          data.writeString(value);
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
