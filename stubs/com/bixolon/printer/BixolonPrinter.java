// Stand-in for the Bixolon printer SDK (com.bixolon.printer.BixolonPrinter): keeps what was printed and fires the handler messages the caller reads.
package com.bixolon.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BixolonPrinter {
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_BLUETOOTH_DEVICE_SET = 7;
    public static final int MESSAGE_PRINT_COMPLETE = 8;
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int PROCESS_GET_STATUS = 2;
    public static final int PROCESS_MSR_TRACK = 23;
    public static final int PROCESS_GET_MSR_MODE = 30;
    public static final String KEY_STRING_MSR_TRACK1 = "MsrTrack1";
    public static final String KEY_STRING_MSR_TRACK2 = "MsrTrack2";

    /** Every job sent to the printer, in order (text, barcodes, feeds). */
    public static final List<String> printed = new ArrayList<>();
    private static BixolonPrinter last;

    private final Handler handler;
    private boolean connected;
    private int font;

    public BixolonPrinter(Context context, Handler handler, Looper looper) {
        this.handler = handler;
        last = this;
    }

    public static BixolonPrinter getLast() {
        return last;
    }

    public void findBluetoothPrinters() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = adapter == null ? null : adapter.getBondedDevices();
        handler.obtainMessage(MESSAGE_BLUETOOTH_DEVICE_SET, devices == null || devices.isEmpty() ? null : devices).sendToTarget();
    }

    public void connect(String address) {
        handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_CONNECTING, 0).sendToTarget();
        connected = BluetoothAdapter.checkBluetoothAddress(address);
        handler.obtainMessage(MESSAGE_STATE_CHANGE, connected ? STATE_CONNECTED : STATE_NONE, 0).sendToTarget();
    }

    public void disconnect() {
        if (connected) handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_NONE, 0).sendToTarget();
        connected = false;
    }

    public void setSingleByteFont(int font) {
        this.font = font;
    }

    public void printText(String text, int alignment, int attribute, int size, boolean formFeed) {
        job("text font=" + font + " align=" + alignment + " attr=" + attribute + " size=" + size + ": " + text);
    }

    public void print1dBarcode(String data, int symbology, int alignment, int width, int height, int hriPosition, boolean formFeed) {
        job("barcode type=" + symbology + " align=" + alignment + " width=" + width + " height=" + height + " hri=" + hriPosition + ": " + data);
    }

    public void lineFeed(int lines, boolean formFeed) {
        job("feed " + lines);
    }

    public void getMsrMode() {
        handler.obtainMessage(MESSAGE_READ, PROCESS_GET_MSR_MODE, 0).sendToTarget();
    }

    /** Device side: a card swiped on the printer's reader. */
    public void swipe(String track1, String track2) {
        Bundle data = new Bundle();
        data.putByteArray(KEY_STRING_MSR_TRACK1, track1.getBytes());
        data.putByteArray(KEY_STRING_MSR_TRACK2, track2.getBytes());
        android.os.Message msg = handler.obtainMessage(MESSAGE_READ, PROCESS_MSR_TRACK, 0);
        msg.setData(data);
        msg.sendToTarget();
    }

    /** Device side: the printer reports its status bits (4 cover open, 0x60 no paper). */
    public void reportStatus(int status) {
        handler.obtainMessage(MESSAGE_READ, PROCESS_GET_STATUS, status).sendToTarget();
    }

    private void job(String line) {
        if (!connected) return;
        printed.add(line);
        handler.obtainMessage(MESSAGE_PRINT_COMPLETE).sendToTarget();
    }
}
