// Stands in for the Datecs DRD50 reader SDK: its log switch and log handler.
package com.ixvaza.device;

public class DeviceLog {
    public interface Handler {
        void log(String message);
    }

    private static boolean enabled;
    private static Handler handler;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void setHandler(Handler h) {
        handler = h;
    }

    static void log(String message) {
        if (enabled && handler != null) handler.log(message);
    }
}
