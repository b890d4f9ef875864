/*
 * Keeps one shared binding to the woyou printer service, made by App at start-up, and forwards
 * print, display, drawer and cut calls to it. The binding arrives asynchronously through
 * connService, so woyouService stays null until the service connects and again after it
 * disconnects. Every call method returns without doing anything while it is null, and logs a
 * RemoteException instead of throwing it, so callers get no sign of failure.
 */
package com.ixvaza.sdkexamplecredomatic.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import woyou.aidlservice.jiuiv5.IWoyouService;

// Sunmi printer service (AIDL woyou.aidlservice.jiuiv5): printing, cash drawer and the T1 customer display.
public class AidUtil {
    /**
     * setPackage plus this action address the service explicitly for bindService.
     */
    private static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";
    private static final String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";
    /**
     * Created when the class loads; getInstance always returns this one object.
     */
    private static final AidUtil instance = new AidUtil();
    private IWoyouService woyouService;

    private final ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder in the service's client interface.
            woyouService = IWoyouService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }
    };

    public static AidUtil getInstance() {
        return instance;
    }

    public void connectPrinterService(Context context) {
        Intent intent = new Intent();
        intent.setPackage(SERVICE_PACKAGE);
        intent.setAction(SERVICE_ACTION);
        // Binding through the application context ties the connection to the process rather than
        // to an activity; BIND_AUTO_CREATE starts the service if it is not running.
        context.getApplicationContext().bindService(intent, connService, Context.BIND_AUTO_CREATE);
    }

    public void initPrinter() {
        // Calls made before onServiceConnected, including right after connectPrinterService, are
        // dropped.
        if (woyouService == null) return;
        try {
            woyouService.printerInit();
        } catch (RemoteException e) {
            Log.e("AidUtil", "printerInit", e);
        }
    }

    public void printText(String text, int size, boolean isBold, boolean isUnderLine) {
        if (woyouService == null) return;
        try {
            // The sequences ending in 1 are sent only for the flags that are set, and the same
            // sequences ending in 0 follow the text, so the next print starts without them.
            if (isBold) woyouService.sendRAWData(new byte[]{0x1B, 0x45, 1});
            if (isUnderLine) woyouService.sendRAWData(new byte[]{0x1B, 0x2D, 1});
            woyouService.printTextWithFont(text, null, size);
            if (isBold) woyouService.sendRAWData(new byte[]{0x1B, 0x45, 0});
            if (isUnderLine) woyouService.sendRAWData(new byte[]{0x1B, 0x2D, 0});
            woyouService.lineWrap(3);
        } catch (RemoteException e) {
            Log.e("AidUtil", "printText", e);
        }
    }

    public void printTextLCD(String text) {
        if (woyouService == null) return;
        try {
            // Shows one string on the customer display; printDoubleTextLCD below shows a top and a
            // bottom line.
            woyouService.sendLCDString(text);
        } catch (RemoteException e) {
            Log.e("AidUtil", "printTextLCD", e);
        }
    }

    public void printDoubleTextLCD(String top, String bottom) {
        if (woyouService == null) return;
        try {
            woyouService.sendLCDDoubleString(top, bottom);
        } catch (RemoteException e) {
            Log.e("AidUtil", "printDoubleTextLCD", e);
        }
    }

    public void AbrirCaja() {
        if (woyouService == null) return;
        try {
            woyouService.openDrawer();
        } catch (RemoteException e) {
            Log.e("AidUtil", "openDrawer", e);
        }
    }

    public void corte() {
        if (woyouService == null) return;
        try {
            woyouService.cutPaper();
        } catch (RemoteException e) {
            Log.e("AidUtil", "cutPaper", e);
        }
    }
}
