// Stand-in for the QPOS reader SDK's device configuration (which Bluetooth socket kind to open).
package com.gardazo.xpos.config;

public class DeviceConfig {

    private static boolean secureSocket = false;

    /** True when running on an Android device (the VM vendor names Android). */
    public static boolean isAndroidDevice() {
        return String.valueOf(System.getProperty("java.vm.vendor")).contains("Android")
                || String.valueOf(System.getProperty("java.vendor")).contains("Android");
    }

    public static boolean useSecureSocket() {
        return secureSocket;
    }

    public static void setUseSecureSocket(boolean secure) {
        secureSocket = secure;
    }
}
