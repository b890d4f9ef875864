/*
 * Drives MainActivity's options menu and back key. Back and reload act on the WebView, the back
 * key asks for confirmation before exiting, and exit and clear-cache end the app. With usainternet
 * set, a failed online check at startup shows a dialog instead of loading the page. Every call
 * that ends in System.exit runs inside Devices.exits, which turns the exit request into a true
 * result and keeps the JVM running, so the activity's finishing state can still be checked
 * afterwards.
 */
package com.ixvaza.sdkexamplecredomatic;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.ixvaza.testsupport.Page;
import com.ixvaza.testsupport.RecordingWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MenuActionsTest {
    /**
     * Port 1 on localhost; the tests check only the URL handed to the WebView, never a response.
     */
    private static final String PAGE = "http://127.0.0.1:1/pos";

    @Before
    public void start() {
        RecordingWebView.loaded.clear();
        Page.setUserPreferences(RuntimeEnvironment.getApplication(), PAGE);
    }

    @Test
    public void backReloadExitAndClearCacheAndBackKeyAsksBeforeExit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView page = shadowOf((WebView) main.findViewById(R.id.wv));
        // The shadow is given history, so the back item has a page to go back to and its goBack
        // call can be counted.
        page.setCanGoBack(true);
        shadowOf(main).clickMenuItem(R.id.action_back);
        assertEquals(1, page.getGoBackInvocations());
        shadowOf(main).clickMenuItem(R.id.action_reload);
        // One entry comes from startup and one from reload, because reload loads the saved URL
        // again.
        assertEquals(Arrays.asList(PAGE, PAGE), RecordingWebView.loaded);

        main.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Desea salirse del programa?", shadowOf(confirm).getMessage().toString());
        // The negative button only closes the dialog: it makes no exit request.
        assertFalse(Devices.exits(() -> {
            confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }));
        assertFalse(confirm.isShowing());
        main.onBackPressed();
        // The positive button requests exit and also finishes the activity.
        assertTrue(Devices.exits(() -> {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }));
        assertTrue(main.isFinishing());

        // A second activity is built because the first one is already finishing.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Devices.exits(() -> shadowOf(second).clickMenuItem(R.id.action_exit)));
        assertTrue(second.isFinishing());
        // Clear-cache also ends in an exit request, after clearing the WebView cache including its
        // disk files.
        assertTrue(Devices.exits(() -> shadowOf(second).clickMenuItem(R.id.action_cache)));
        assertTrue(shadowOf((WebView) second.findViewById(R.id.wv)).didClearCacheIncludeDiskFiles());
    }

    @Test
    public void onlineCheckOnStartShowsNoInternetDialogWhenThePingFails() throws Exception {
        // usainternet makes startup check connectivity before loading the page; the check fails
        // here, so nothing gets loaded.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("usainternet", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Collections.emptyList(), RecordingWebView.loaded);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("NO HAY Conexión de Internet !. Revise la conexión y pruebe de nuevo",
                shadowOf(dialog).getMessage().toString());
        // The dialog's neutral button exits the app.
        assertTrue(Devices.exits(() -> {
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }));
        assertTrue(main.isFinishing());
    }
}
