/*
 * Callbacks reporting reader status changes, a selected Bluetooth device, or that no device was
 * found.
 */
package com.ixvaza.payment;

import android.bluetooth.BluetoothDevice;

import com.ixvaza.data.DeviceInfo;
import com.ixvaza.model.Constants;

public interface ReaderEventListener {
    void onReaderSelected(Constants.ReaderType rt);
    void onDeviceSelected(BluetoothDevice dev);
    void onNoDeviceFound();
    void onExpanded();
    void onDeviceFound(BluetoothDevice device);
    void onDeviceInfoReceived(DeviceInfo deviceInfo);
    void onReaderDismissed();
}
