// Stand-in for the QPOS reader SDK's log helper.
package com.gardazo.xpos;

import android.util.Log;

public class LogUtil {

    public static void log(String message) {
        Log.d("xpos", message);
    }
}
