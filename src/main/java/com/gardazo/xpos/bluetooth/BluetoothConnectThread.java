/*
 * Opens an RFCOMM connection to one device for the Serial Port Profile UUID on a background
 * thread. The connected socket is stored in the static socket field for other code to use. The
 * outcome is published only through BluetoothState: CONNECTED on success, or CONNECTED_FAIL on any
 * exception, after the socket is closed and cleared.
 */
package com.gardazo.xpos.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import com.gardazo.xpos.LogUtil;
import com.gardazo.xpos.config.DeviceConfig;

import java.io.IOException;
import java.util.UUID;

public class BluetoothConnectThread extends Thread {
	/**
	 * Static, so it is shared by all instances; every run overwrites it, and a failed run sets it
	 * to null.
	 */
	public static BluetoothSocket socket;
	private boolean androidDevice;
	private BluetoothDevice device;

	public BluetoothConnectThread(BluetoothDevice device) {
		this.device = device;
		this.androidDevice = DeviceConfig.isAndroidDevice();
	}

	// Serial Port Profile UUID
	private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	@Override
	public void run() {

		if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		}
		try {
			// A secure socket is used when the config asks for one; otherwise, on API 9 and above,
			// a secure socket goes to devices DeviceConfig marks as Android and an insecure one to
			// all others.
			if (DeviceConfig.useSecureSocket()) {
				socket = device.createRfcommSocketToServiceRecord(sppUuid);
			} else {
				if (Build.VERSION.SDK_INT >= 9) {
					if (androidDevice) {
						LogUtil.log("+++++++++++++++++++android  ---");
						socket = device.createRfcommSocketToServiceRecord(sppUuid);
					} else {
						LogUtil.log("+++++++++++++++++++other device  ---");
						socket = device.createInsecureRfcommSocketToServiceRecord(sppUuid);
					}
				} else {
					socket = device.createRfcommSocketToServiceRecord(sppUuid);
				}
			}

			// Cancel discovery before connecting.
			if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
				BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
			}
			// Blocks until the link is up or an exception is thrown.
			socket.connect();
		} catch (Exception e) {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			socket = null;
			device = null;
			BluetoothState.setState(BluetoothState.ConnectionState.CONNECTED_FAIL);
			return;
		}
		BluetoothState.setState(BluetoothState.ConnectionState.CONNECTED);
	}
}
