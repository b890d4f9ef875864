/*
 * Keeps one process-wide pool that hands out a single DeviceConnection per Bluetooth device,
 * creating and remembering it the first time that device is requested. Lookup by address resolves
 * the device through the default adapter and then uses the same device-based lookup.
 */
package com.gardazo.xpos.bt2mode.dbridge4;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

final class ConnectionPool {

	private static ConnectionPool instance = null;
	private static byte[] lock = new byte[0];

	public static ConnectionPool getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new ConnectionPool();
			}
		}
		return instance;
	}

	private ConnectionPool() {
		connections = new ArrayList<DeviceConnection>();
	}

	private List<DeviceConnection> connections;

	/**
	 * Scans linearly with matches(); a miss appends a new entry, so the list only grows. A null
	 * device returns null and creates nothing.
	 */
	public DeviceConnection getConnection(BluetoothDevice device) {
		if (device != null) {
			for (DeviceConnection conn : connections) {
				if (conn != null && conn.matches(device)) {
					return conn;
				}
			}
			DeviceConnection conn = new DeviceConnection(device);
			connections.add(conn);
			return conn;
		}
		return null;
	}

	public DeviceConnection getConnectionByAddress(String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			BluetoothDevice device = adapter.getRemoteDevice(address);
			return getConnection(device);
		}
		return null;
	}
}
