// Stand-in for the Bluetooth SPP bridge's debug log helper, with its data listener and connection handler types.
package com.gardazo.xpos.bt2mode.dbridge4;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class DebugLog {

    public static void log(String message) {
        Log.d("dbridge4", message);
    }

    /** Receives the bytes read from a connected device. */
    public interface DataListener {
        void onDataReceived(DeviceConnection device, byte[] data, int length);
    }

    /** Gets the connection events: 1 connected, 2 connection lost, 32 write failed ("exception" in the data). */
    public static class ConnectionHandler extends Handler {
        public ConnectionHandler(Looper looper, Handler.Callback callback) {
            super(looper, callback);
        }
    }
}
