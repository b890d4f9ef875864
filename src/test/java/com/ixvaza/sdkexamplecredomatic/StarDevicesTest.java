package com.ixvaza.sdkexamplecredomatic;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvaza.testsupport.Page;
import com.ixvaza.testsupport.RecordingWebView;
import com.starmicronics.starioextension.StarIoExtManager;
import com.starmicronics.starioextension.StarIoExtManagerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import woyou.aidlservice.jiuiv5.PrinterService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StarDevicesTest.KeyRecordingWebView.class)
public class StarDevicesTest {
    private MainActivity main;

    @Before
    public void start() {
        // The recorded URLs are static and survive from earlier tests, so they are cleared before
        // the activity loads anything.
        RecordingWebView.loaded.clear();
        Page.setUserPreferences(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/pos");
        // This write must follow setUserPreferences, which sets starbarcode and stardrawer to
        // false, so that true wins.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("starbarcode", true).putBoolean("stardrawer", true).commit();
        Devices.connectSunmi();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void barcodeFromStarReaderFillsSearchAndPressesEnter() throws Exception {
        KeyRecordingWebView.keys.clear();
        // The trailing newline is dropped: the search field gets only the 13 digits, and the page
        // then receives one Enter key.
        registeredListener().onBarcodeDataReceive("7501031311309\n".getBytes());
        assertTrue(RecordingWebView.loaded.contains(
                "javascript:var x = document.getElementById('menu-input-buscar-por').value = '7501031311309';"));
        assertEquals(Collections.singletonList(KeyEvent.KEYCODE_ENTER), KeyRecordingWebView.keys);
    }

    @Test
    public void unreachableStarPortAlertsAndRefusesToPrint() throws Exception {
        // Polls the main looper for up to 100 × 100 ms (about 10 s) until the latest alert shows
        // the port failure.
        for (int i = 0; i < 100 && !"Fallo al Abrir el Puerto.".equals(alertText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals("Fallo al Abrir el Puerto.", alertText());

        // After the port failure, the ticket text leads to the drawer-status error, both as an
        // alert and in the page's status field, and the text is not printed.
        Page.consoleLog(main.findViewById(R.id.wv), "Mesa 4");
        assertEquals("ERROR !, al obtener el estado de la gaveta", alertText());
        assertTrue(RecordingWebView.loaded.contains("javascript: var y = document.getElementById('status').value = "
                + "'ERROR !, al obtener el estado de la gaveta'"));
        assertFalse(PrinterService.paper.contains("Mesa 4"));
    }

    /** Also keeps the keys dispatched to the page. */
    @Implements(WebView.class)
    public static class KeyRecordingWebView extends RecordingWebView {
        /**
         * Static and shared across tests, so each test that checks it clears it first.
         */
        static final List<Integer> keys = new ArrayList<>();

        @Implementation
        protected boolean dispatchKeyEvent(KeyEvent event) {
            keys.add(event.getKeyCode());
            // Returns false after recording the key.
            return false;
        }
    }

    private static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown; otherwise the text of the dialog's standard message
        // view.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The listener MainActivity registered on its Star manager. */
    private StarIoExtManagerListener registeredListener() throws Exception {
        Field field = MainActivity.class.getDeclaredField("mStarIoExtManager");
        field.setAccessible(true);
        StarIoExtManager manager = (StarIoExtManager) field.get(main);
        // Returns the first field of the manager, in reflection order, whose value is a
        // StarIoExtManagerListener.
        for (Field f : StarIoExtManager.class.getDeclaredFields()) {
            f.setAccessible(true);
            if (f.get(manager) instanceof StarIoExtManagerListener) return (StarIoExtManagerListener) f.get(manager);
        }
        throw new AssertionError("no listener registered");
    }
}
