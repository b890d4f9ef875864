// Stand-in for the Bluetooth SPP bridge's device connection record (one per remote device).
package com.gardazo.xpos.bt2mode.dbridge4;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public class DeviceConnection {

    public static final UUID SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private volatile boolean connected;
    public byte[] data;
    public int length;

    public DeviceConnection(BluetoothDevice device) {
        this.device = device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean matches(BluetoothDevice other) {
        return other != null && getAddress().equals(other.getAddress());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceConnection && getAddress().equals(((DeviceConnection) o).getAddress());
    }

    @Override
    public int hashCode() {
        return getAddress().hashCode();
    }

    @Override
    public String toString() {
        return device.getName() + " [" + getAddress() + "]";
    }
}
