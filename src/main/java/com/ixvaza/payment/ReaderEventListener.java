/*
 * Callbacks reporting reader status changes, a selected Bluetooth device, or that no device was
 * found.
 */
package com.ixvaza.payment;

import android.bluetooth.BluetoothDevice;

import com.ixvaza.model.Constants;

public interface ReaderEventListener {
    void onStatusChanged(Constants.ReaderType rt);
    void onDeviceSelected(BluetoothDevice dev);
    void onNoDeviceFound();
}
