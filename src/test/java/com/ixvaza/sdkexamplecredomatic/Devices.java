package com.ixvaza.sdkexamplecredomatic;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ixvaza.sdkexamplecredomatic.utils.AidUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;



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

    private static class ExitAsked extends SecurityException {
    }
}
