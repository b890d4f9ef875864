/*
 * Lazily created singleton that turns the lack of a connected active network into an IOException,
 * so callers can stop before sending a request.
 */
package com.ixvaza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

public class NetworkChecker {

    private static NetworkChecker instance;
    private final Context context;

    private NetworkChecker(Context context) {
        // Keeps the application context, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static NetworkChecker getInstance(Context context) {
        // Only the first caller's context is used; later arguments are ignored.
        if (instance == null)
            instance = new NetworkChecker(context);
        return instance;
    }

    public void checkConnected() throws IOException {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            throw new IOException("No network available");
    }
}
