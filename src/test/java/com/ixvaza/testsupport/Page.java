package com.ixvaza.testsupport;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvaza.backend.BackendServer;
import com.ixvaza.config.AppConfig;


import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Plays the web POS page: sets the app's preferences, sends console messages and reads the calls back. */
public final class Page {
    private Page() {
    }

    /** Starts the backend stand-in and points the SDK at it; call before the Application is created. */
    public static BackendServer startBackend() throws Exception {
        BackendServer server = BackendServer.start(0);
        AppConfig.setBaseUrl("http://127.0.0.1:" + server.getPort() + "/");
        return server;
    }

    /** The preferences as a user sets them: no Bluetooth printer, no Star devices, no internet ping. */
    public static void setUserPreferences(android.content.Context context, String url) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.putBoolean("bluetooth", false).putBoolean("epsonprint", false).putBoolean("usainternet", false)
                .putBoolean("starbarcode", false).putBoolean("stardrawer", false).putString("url", url).commit();
    }

    /** Sends one line as the page's console.log would. */
    public static void consoleLog(WebView webView, String line) {
        shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage(line, "", 0, ConsoleMessage.MessageLevel.LOG));
    }

    /** The visible texts of a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
