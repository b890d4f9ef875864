// Stand-in for the Sunmi printer service AIDL interface (woyou.aidlservice.jiuiv5.IWoyouService): the calls AidUtil makes, with a hand-written binder Stub and Proxy.
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Declares only the eight calls used here, and none of them takes the trailing callback argument
 * that the published printer-service interface adds to each of these methods. Callers therefore
 * get neither a result nor an error report back through a callback; a failure reaches them only as
 * a RemoteException.
 */
public interface IWoyouService extends IInterface {
    void printerInit() throws RemoteException;
    void sendRAWData(byte[] data) throws RemoteException;
    void printTextWithFont(String text, String typeface, float fontSize) throws RemoteException;
    void lineWrap(int lines) throws RemoteException;
    void cutPaper() throws RemoteException;
    void openDrawer() throws RemoteException;
    void sendLCDString(String text) throws RemoteException;
    void sendLCDDoubleString(String top, String bottom) throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {
        static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";
        static final int INIT = 1, RAW = 2, TEXT = 3, WRAP = 4, CUT = 5, DRAWER = 6, LCD = 7, LCD2 = 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWoyouService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWoyouService) return (IWoyouService) local;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < INIT || code > LCD2) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case INIT: printerInit(); break;
                case RAW: sendRAWData(data.createByteArray()); break;
                case TEXT: printTextWithFont(data.readString(), data.readString(), data.readFloat()); break;
                case WRAP: lineWrap(data.readInt()); break;
                case CUT: cutPaper(); break;
                case DRAWER: openDrawer(); break;
                case LCD: sendLCDString(data.readString()); break;
                case LCD2: sendLCDDoubleString(data.readString(), data.readString()); break;
            }
            if (reply != null) reply.writeNoException();
            return true;
        }

        private static class Proxy implements IWoyouService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (Object arg : args) {
                        if (arg instanceof byte[]) data.writeByteArray((byte[]) arg);
                        else if (arg instanceof Integer) data.writeInt((Integer) arg);
                        else if (arg instanceof Float) data.writeFloat((Float) arg);
                        else data.writeString((String) arg);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override public void printerInit() throws RemoteException { call(INIT); }
            @Override public void sendRAWData(byte[] bytes) throws RemoteException { call(RAW, (Object) bytes); }
            @Override public void printTextWithFont(String text, String typeface, float fontSize) throws RemoteException { call(TEXT, text, typeface, fontSize); }
            @Override public void lineWrap(int lines) throws RemoteException { call(WRAP, lines); }
            @Override public void cutPaper() throws RemoteException { call(CUT); }
            @Override public void openDrawer() throws RemoteException { call(DRAWER); }
            @Override public void sendLCDString(String text) throws RemoteException { call(LCD, text); }
            @Override public void sendLCDDoubleString(String top, String bottom) throws RemoteException { call(LCD2, top, bottom); }
        }
    }
}
