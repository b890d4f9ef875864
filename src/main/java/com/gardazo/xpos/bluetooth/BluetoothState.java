/*
 * Holds the process-wide Bluetooth connection state in a static field that the connect and comm
 * threads set and other code reads.
 */
package com.gardazo.xpos.bluetooth;

import android.bluetooth.BluetoothAdapter;

import java.util.UUID;

public class BluetoothState {
	public enum ConnectionState {
		NOCONNECT, CONNECTED, CONNECTED_FAIL, DISCONNECTED, CONNECTING, BONDING, BONDEDFAIL, BONDED
	};

	private static BluetoothAdapter adapter=BluetoothAdapter.getDefaultAdapter();
	/**
	 * The same Serial Port Profile UUID that BluetoothConnectThread uses.
	 */
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Stays NOCONNECT until a thread calls setState.
	 */
	private static ConnectionState state = ConnectionState.NOCONNECT;

	public static ConnectionState getState() {
		return state;
	}

	public static void setState(ConnectionState state) {
		BluetoothState.state = state;
	}
}
