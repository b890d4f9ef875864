// Stands in for the Datecs DRD50 reader SDK: the audio-jack transport; only its debug switch is used.
package com.ixvaza.device;

public class Transport {
    static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }
}
