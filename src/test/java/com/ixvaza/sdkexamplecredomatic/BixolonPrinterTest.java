/*
 * Drives MainActivity with Bluetooth printing on and one bonded device. It checks that start-up
 * loads the stored page and that messages the page writes to the console become printer commands.
 * BixolonPrinter.printed and RecordingWebView.loaded collect, in order, the printer commands and
 * the URLs and scripts given to the WebView; both are static, so they are cleared first. A card
 * request from the page is answered by a simulated swipe on the last printer. The tracks are then
 * written into the page's track field and its enviar button is clicked.
 */
package com.ixvaza.sdkexamplecredomatic;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.bixolon.printer.BixolonPrinter;
import com.ixvaza.testsupport.Page;
import com.ixvaza.testsupport.RecordingWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class BixolonPrinterTest {
    @Test
    public void connectsOnStartThenLoadsPagePrintsAndPassesSwipedCard() {
        Page.setUserPreferences(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/pos");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("bluetooth", true).commit();
        // Bluetooth must be on and the device bonded before the activity starts, because the test
        // expects the printer connection on start.
        BluetoothAdapter adapter = Devices.bluetoothOn();
        shadowOf(adapter).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance("00:11:22:33:44:88")));
        BixolonPrinter.printed.clear();
        RecordingWebView.loaded.clear();

        WebView page = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.wv);
        // Idling runs the start-up work posted to the main thread, so exactly one page load is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("http://127.0.0.1:1/pos"), RecordingWebView.loaded);

        // A printBarCode() message gives a barcode command followed by one feed. A plain line
        // gives a text command followed by three feeds, so its two entries sit at indexes 2 and 3.
        Page.consoleLog(page, "printBarCode(),7501031311309,3,162");
        assertEquals(Arrays.asList("barcode type=67 align=0 width=3 height=162 hri=2: 7501031311309", "feed 1"),
                BixolonPrinter.printed);
        Page.consoleLog(page, "Mesa 4");
        assertEquals(Arrays.asList("text font=2 align=0 attr=1 size=0: Mesa 4", "feed 3"),
                BixolonPrinter.printed.subList(2, 4));

        // getTarjeta() requests a card. The swipe's output reaches the page only after the main
        // looper advances 100 ms, and the last script it runs clicks enviar.
        Page.consoleLog(page, "getTarjeta()");
        shadowOf(Looper.getMainLooper()).idle();
        BixolonPrinter.getLast().swipe("B4111111111111111^PEREZ/JUAN^2512101", "4111111111111111=2512101");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(RecordingWebView.loaded.contains("javascript: var y = document.getElementById('track').value = "
                + "'%B4111111111111111&PEREZ/JUAN&2512101_ñ4111111111111111¿2512101_'"));
        assertEquals("javascript: var z = document.getElementById('enviar').click()",
                RecordingWebView.loaded.get(RecordingWebView.loaded.size() - 1));
    }
}
