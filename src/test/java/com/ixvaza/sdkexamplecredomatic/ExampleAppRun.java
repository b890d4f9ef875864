package com.ixvaza.sdkexamplecredomatic;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ixvaza.backend.BackendServer;
import com.ixvaza.testsupport.Page;
import com.ixvaza.testsupport.RecordingWebView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import woyou.aidlservice.jiuiv5.PrinterService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the example app (not a test): starts the backend stand-in, creates the app from its manifest
 * with the preferences a user sets, prints the screen, then plays the web page: each line of the messages file
 * (-Dmessages=...) goes to the WebView's console bridge, and every call back to the page and every screen that opens
 * is printed, with what the Sunmi printer stand-in printed and displayed. Run: mvn -B test -Dtest=ExampleAppRun -Dmessages=examples/messages.txt
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class ExampleAppRun {
    private static BackendServer backend;
    private int printedCalls, printedPaper, printedDisplay;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Page.startBackend();
        System.out.println("backend stand-in on port " + backend.getPort());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void run() throws Exception {
        Page.setUserPreferences(RuntimeEnvironment.getApplication(),
                System.getProperty("page", "http://127.0.0.1:" + backend.getPort() + "/pos"));
        Devices.connectSunmi();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = main.findViewById(R.id.wv);
        show(main);
        settle(main);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("messages", "examples/messages.txt")),
                StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) continue;
            System.out.println("page> " + line);
            Page.consoleLog(webView, line);
            settle(main);
        }
    }

    /** Lets the app work for up to 5 s, printing its calls to the page and the screens it opens. */
    private void settle(Activity main) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            while (printedCalls < RecordingWebView.loaded.size())
                System.out.println("app> " + RecordingWebView.loaded.get(printedCalls++));
            while (printedPaper < PrinterService.paper.size())
                System.out.println("printer> " + PrinterService.paper.get(printedPaper++));
            while (printedDisplay < PrinterService.display.size())
                System.out.println("display> " + PrinterService.display.get(printedDisplay++));
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null) open(next);
            Thread.sleep(100);
        }
    }

    private void open(Intent intent) {
        try {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            show(screen);
        } catch (Exception e) {
            System.out.println("screen> " + intent.getComponent().getClassName() + " failed to open: " + e);
        }
    }

    private static void show(Activity activity) {
        System.out.println("screen> " + activity.getClass().getSimpleName() + " "
                + Page.texts(activity.getWindow().getDecorView()));
    }
}
