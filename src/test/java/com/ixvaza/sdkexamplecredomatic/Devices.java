package com.ixvaza.sdkexamplecredomatic;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;

import com.ixvaza.sdkexamplecredomatic.utils.AidUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarPrinterStatus;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import java.security.Permission;

import woyou.aidlservice.jiuiv5.PrinterService;

import static org.robolectric.Shadows.shadowOf;

/** Test plumbing for the example app: the Sunmi service stand-in bound, Bluetooth on, and System.exit caught. */
final class Devices {
    private Devices() {
    }

    /** Binds the app's Sunmi intent to the PrinterService stand-in (Robolectric binds services with a null binder). */
    static void connectSunmi() {
        PrinterService.paper.clear();
        PrinterService.display.clear();
        PrinterService.drawerOpened = 0;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("woyou.aidlservice.jiuiv5.IWoyouService").setPackage("woyou.aidlservice.jiuiv5");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, PrinterService.class),
                Robolectric.buildService(PrinterService.class).create().get().onBind(intent));
        AidUtil.getInstance().connectPrinterService(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static BluetoothAdapter bluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** Runs an action that ends in System.exit; returns true if it asked to exit (the JVM stays up). */
    static boolean exits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitAsked();
            }
        });
        try {
            action.run();
            return false;
        } catch (ExitAsked e) {
            return true;
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /** A Star printer on the port the settings name: keeps what is written, reports its drawer switch. */
    static class StarPrinter extends StarIOPort {
        static final ByteArrayOutputStream written = new ByteArrayOutputStream();
        static final StarPrinterStatus status = new StarPrinterStatus();

        @Override public void writePort(byte[] data, int offset, int length) { written.write(data, offset, length); }
        @Override public int readPort(byte[] data, int offset, int length) { return 0; }
        @Override protected void a() { }
        @Override public StarPrinterStatus retreiveStatus() { return status; }
        @Override public StarPrinterStatus beginCheckedBlock() { return status; }
        @Override public StarPrinterStatus endCheckedBlock() { return status; }
        @Override public Map<String, String> getFirmwareInformation() { return null; }
        @Override public Map<String, Boolean> getDipSwitchInformation() { return null; }
        @Override public void setEndCheckedBlockTimeoutMillis(int millis) { }
        @Override public void setHoldPrintTimeoutMillis(int millis) { }
    }

    /** Opens the StarPrinter for every port (use with instrumentedPackages = "com.starmicronics.stario"). */
    @Implements(StarIOPort.class)
    public static class ShadowStarIOPort {
        @Implementation
        protected static StarIOPort getPort(String portName, String portSettings, int timeout, Context context) {
            return new StarPrinter();
        }

        @Implementation
        protected static void releasePort(StarIOPort port) {
        }
    }

    private static class ExitAsked extends SecurityException {
    }
}
