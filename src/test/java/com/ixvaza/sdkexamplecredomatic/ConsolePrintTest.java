/*
 * Checks two MainActivity print paths under Robolectric. In the first, text that the page writes
 * to its console, or passes to the MyHandler bridge's setResult, lands in PrinterService's paper
 * list, and the page is told through a javascript URL that sets its status field. In the second,
 * the test menu item sends a sample ticket over the Bluetooth socket to the Epson printer and to
 * nothing else. Each test starts with a cleared RecordingWebView log, preferences that point at a
 * local page on port 1, and a freshly bound Sunmi service with empty paper.
 */
package com.ixvaza.sdkexamplecredomatic;

import android.bluetooth.BluetoothSocket;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import woyou.aidlservice.jiuiv5.PrinterService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class ConsolePrintTest {
    /**
     * Prefix of the javascript URL that the app loads to write into the page's status field; the
     * test appends the expected value and the closing quote.
     */
    private static final String STATUS = "javascript: var y = document.getElementById('status').value = '";

    @Before
    public void start() {
        RecordingWebView.loaded.clear();
        Page.setUserPreferences(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/pos");
        // connectSunmi clears PrinterService's paper, display and drawer count, so the assertions
        // below see only this test's output.
        Devices.connectSunmi();
    }

    @Test
    public void consoleTextAndSetResultPrintOnSunmiAndPageGetsStatus() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView page = main.findViewById(R.id.wv);
        Page.consoleLog(page, "Mesa 4: 2 cafés");
        assertTrue(PrinterService.paper.contains("Mesa 4: 2 cafés"));
        // After printing, the app writes 'impreso' into the page's status field.
        assertTrue(RecordingWebView.loaded.contains(STATUS + "impreso'"));

        ((MainActivity.JavaScriptInterface) shadowOf(page).getJavascriptInterface("MyHandler")).setResult("Mesa 5");
        // setResult, called directly on the object registered as "MyHandler", prints its argument
        // the same way a console line does.
        assertTrue(PrinterService.paper.contains("Mesa 5"));

        // Not every console message is printed: this one must not reach the paper list.
        Page.consoleLog(page, "error al cargar");
        assertFalse(PrinterService.paper.contains("error al cargar"));
    }

    @Test
    public void menuTestPrintSendsSampleTicketToEpsonOnly() throws Exception {
        // With epsonprint on and this MAC saved, MainActivity opens a Bluetooth socket to the
        // address at startup; the socket made below for the same address is the one whose connect
        // gets blocked.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("epsonprint", true).putString("mac", "00:11:22:33:44:66").commit();
        BluetoothSocket link = Devices.bluetoothOn().getRemoteDevice("00:11:22:33:44:66")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        shadowOf(link).blockConnect(); // the printer takes its time to answer the connect
        // The flag turns true only if the helper thread sleeps its full 10 s, so it is still false
        // when setup returns before then.
        final AtomicBoolean waitedForPrinter = new AtomicBoolean();
        Thread printerAnswers = new Thread(() -> {
            try {
                Thread.sleep(10000);
                waitedForPrinter.set(true);
            } catch (InterruptedException ignored) {
            }
            shadowOf(link).unblockConnect();
        });
        printerAnswers.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup must return while connect is still blocked, which means the connect runs off the
        // main thread.
        assertFalse("the screen waited for the printer's connect", waitedForPrinter.get());
        // The page is not loaded until the printer connect has finished.
        assertTrue(RecordingWebView.loaded.isEmpty());
        // The interrupt cuts the sleep short, so the thread unblocks connect at once; join makes
        // sure that has happened before polling starts.
        printerAnswers.interrupt();
        printerAnswers.join();
        // Polls up to 50 times at 100 ms (about 5 s), idling the main looper so that work posted
        // after the connect can run, until the page URL has been loaded.
        for (int i = 0; i < 50 && RecordingWebView.loaded.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(Collections.singletonList("http://127.0.0.1:1/pos"), RecordingWebView.loaded);
        // Reflection reaches the activity's private socket field so the test can read the bytes
        // the app writes to it.
        Field socket = MainActivity.class.getDeclaredField("mBluetoothSocket");
        socket.setAccessible(true);
        // getOutputStreamSink exposes what the app writes as an input stream. A daemon thread
        // copies it into paper, so a blocking read never stalls the test or keeps the JVM alive.
        final InputStream printer = shadowOf((BluetoothSocket) socket.get(main)).getOutputStreamSink();
        final ByteArrayOutputStream paper = new ByteArrayOutputStream();
        Thread epson = new Thread(() -> {
            try {
                for (int b; (b = printer.read()) >= 0; ) paper.write(b);
            } catch (IOException ignored) {
            }
        });
        epson.setDaemon(true);
        epson.start();

        shadowOf(main).clickMenuItem(R.id.action_test);
        // Waits up to about 5 s for the sample ticket's header to arrive over the socket.
        for (int i = 0; i < 50 && !paper.toString("UTF-8").contains("TIENDA DE EJEMPLO NO 1"); i++) Thread.sleep(100);
        assertTrue(paper.toString("UTF-8").contains("TIENDA DE EJEMPLO NO 1"));
        assertEquals(0, PrinterService.drawerOpened); // the drawer opens here only with a Star drawer
        // The sample ticket goes only to the Epson socket, so the Sunmi paper must not contain it.
        assertFalse(PrinterService.paper.toString().contains("TIENDA"));
    }
}
