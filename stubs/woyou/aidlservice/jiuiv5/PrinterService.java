// Stand-in for the Sunmi printer device service bound at woyou.aidlservice.jiuiv5: keeps what was printed, shown on the customer display and done to the drawer.
package woyou.aidlservice.jiuiv5;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class PrinterService extends Service {
    /** Paper output in order: text, "[raw ..]", "[feed n]", "[cut]", "[init]". */
    public static final List<String> paper = new ArrayList<>();
    /** Customer display contents in order (two lines joined by a newline). */
    public static final List<String> display = new ArrayList<>();
    public static int drawerOpened;
    public static float lastFontSize;

    private final IWoyouService.Stub binder = new IWoyouService.Stub() {
        @Override public void printerInit() { paper.add("[init]"); }
        @Override public void sendRAWData(byte[] data) {
            StringBuilder hex = new StringBuilder("[raw");
            for (byte b : data) hex.append(String.format(" %02X", b));
            paper.add(hex.append("]").toString());
        }
        @Override public void printTextWithFont(String text, String typeface, float fontSize) { lastFontSize = fontSize; paper.add(text); }
        @Override public void lineWrap(int lines) { paper.add("[feed " + lines + "]"); }
        @Override public void cutPaper() { paper.add("[cut]"); }
        @Override public void openDrawer() { drawerOpened++; }
        @Override public void sendLCDString(String text) { display.add(text); }
        @Override public void sendLCDDoubleString(String top, String bottom) { display.add(top + "\n" + bottom); }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
