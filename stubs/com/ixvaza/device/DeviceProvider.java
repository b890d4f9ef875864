// Stands in for the Datecs DRD50 reader SDK: hands out the reader plugged into the audio jack.
package com.ixvaza.device;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/**
 * The run or the test plugs a reader with {@link #plug}; like a real headset plug this sends the
 * sticky ACTION_HEADSET_PLUG broadcast (state 1, microphone 1) that the payment screen listens for.
 */
public class DeviceProvider {
    private static DatecsDevice plugged;

    public static synchronized void plug(Context context, DatecsDevice device) {
        plugged = device;
        sendPlugState(context, 1);
    }

    public static synchronized void unplug(Context context) {
        if (plugged != null) plugged.close();
        plugged = null;
        sendPlugState(context, 0);
    }

    @SuppressWarnings("deprecation")
    private static void sendPlugState(Context context, int state) {
        Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
        intent.putExtra("state", state);
        intent.putExtra("microphone", state);
        intent.putExtra("name", "DRD50");
        context.sendStickyBroadcast(intent);
    }

    public static synchronized DatecsDevice getDevice(Context context) throws IOException {
        if (plugged == null) throw new DeviceException(1, "Reader not connected");
        plugged.open();
        return plugged;
    }
}
