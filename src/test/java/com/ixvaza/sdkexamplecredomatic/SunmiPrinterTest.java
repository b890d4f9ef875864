package com.ixvaza.sdkexamplecredomatic;

import android.webkit.WebView;

import com.ixvaza.sdkexamplecredomatic.utils.Sunmi_T1;
import com.ixvaza.testsupport.Page;
import com.ixvaza.testsupport.RecordingWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import woyou.aidlservice.jiuiv5.PrinterService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class SunmiPrinterTest {
    private WebView page;

    @Before
    public void start() {
        Page.setUserPreferences(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/pos");
        Devices.connectSunmi();
        page = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.wv);
    }

    @Test
    public void impresionPrintsAtSize19ShowsDisplayAndOpensDrawerOnSI() {
        // Gabeta "NO" and an empty Display leave the drawer shut and the display untouched, while
        // the ticket is printed at size 19.
        Page.consoleLog(page, "{\"impresion\":{\"ticket\":\"TOTAL Q35.00\",\"Gabeta\":\"NO\",\"Display\":\"\"}}");
        assertTrue(PrinterService.paper.contains("TOTAL Q35.00"));
        assertEquals(19f, PrinterService.lastFontSize, 0f);
        assertEquals(Collections.emptyList(), PrinterService.display);
        assertEquals(0, PrinterService.drawerOpened);

        // Gabeta "GABETA SI" opens the drawer once, and the non-empty Display text is shown as-is.
        Page.consoleLog(page, "{\"impresion\":{\"ticket\":\"VUELTO Q5.00\",\"Gabeta\":\"GABETA SI\",\"Display\":\"Gracias\"}}");
        assertTrue(PrinterService.paper.contains("VUELTO Q5.00"));
        assertEquals(Collections.singletonList("Gracias"), PrinterService.display);
        assertEquals(1, PrinterService.drawerOpened);
    }

    @Test
    public void displayShowsOneLineSmallAndTwoLinesBig() {
        Page.consoleLog(page, "{\"Display\":[{\"mensaje\":\"Total Q35.00\"}]}");
        Page.consoleLog(page, "{\"Display\":[{\"mensaje\":\"Total\"},{\"mensaje\":\"Q35.00\"}]}");
        // An empty message array adds nothing, so the display list ends with exactly two entries:
        // one line as sent, and two lines joined by a newline.
        Page.consoleLog(page, "{\"Display\":[]}");
        assertEquals(Arrays.asList("Total Q35.00", "Total\nQ35.00"), PrinterService.display);
    }

    @Test
    public void sunmiScreenStartsThenPrintsShowsAndOpensTheDrawer() {
        // Clearing the paper first leaves only what Sunmi_T1 writes on start, which is the single
        // "[init]" entry.
        PrinterService.paper.clear();
        Sunmi_T1 sunmi = Robolectric.buildActivity(Sunmi_T1.class).setup().get();
        assertEquals(Collections.singletonList("[init]"), PrinterService.paper);
        sunmi.imprimirTexto("PROFORMA MESA 8", 24, false, false);
        // The two lines reach the display joined as "Total\nQ77.00".
        sunmi.PantallaLCD("Total", "Q77.00");
        sunmi.Abrir_caja();
        assertTrue(PrinterService.paper.contains("PROFORMA MESA 8"));
        assertEquals(24f, PrinterService.lastFontSize, 0f);
        assertEquals(Collections.singletonList("Total\nQ77.00"), PrinterService.display);
        assertEquals(1, PrinterService.drawerOpened);
    }
}
