/*
 * Runs a read loop over a connected Bluetooth socket on its own thread, passing each chunk it
 * reads to a Listener, and offers write and close on the same socket. The constructor takes the
 * socket's streams; if that fails, it closes the socket and sets the shared BluetoothState to
 * CONNECTED_FAIL. run reads until running is cleared. On any read or callback exception it reports
 * CONNECTED_FAIL to both BluetoothState and the listener, then ends.
 */
package com.gardazo.xpos.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.gardazo.xpos.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothCommThread extends Thread {
	private BluetoothSocket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * Volatile so that a clear from another thread is seen; it is checked only between reads, so a
	 * blocked read holds the thread until data arrives or the stream fails.
	 */
	public volatile boolean running = true;

	public BluetoothCommThread(BluetoothSocket bluetoothSocket, Listener listener) {
		this.socket = bluetoothSocket;
		this.listener = listener;

		try {
			this.outputStream = bluetoothSocket.getOutputStream();
			this.inputStream = bluetoothSocket.getInputStream();
		} catch (Exception e) {
			try {
				bluetoothSocket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			BluetoothState.setState(BluetoothState.ConnectionState.CONNECTED_FAIL);
			e.printStackTrace();
		}
	}

	private Listener listener = null;

	public void run() {
		byte[] buffer = null;
		while (true) {
			// A fresh buffer on each pass lets a listener keep the array it was given.
			buffer = new byte[1024];

			if (running == false) {
				close();
				return;
			}

			int bytes = 0;
			try {
				// At end of stream read returns -1, which is handed to the listener unchanged; a
				// null stream left by a failed constructor throws here and takes the failure path.
				bytes = inputStream.read(buffer);
				listener.onDataReceived(buffer, bytes);
			} catch (Exception e) {
				BluetoothState.setState(BluetoothState.ConnectionState.CONNECTED_FAIL);
				listener.onStateChanged(BluetoothState.ConnectionState.CONNECTED_FAIL);
				e.printStackTrace();
				return;
			}
		}
	}

	public void write(String message) {
		byte[] msgBuffer = ByteUtil.stringToBytes(message);
		try {
			this.outputStream.write(msgBuffer);
		} catch (IOException e) {
			// write failures are ignored
		}
	}

	/**
	 * Each resource is closed on its own and then nulled, so a second call does nothing.
	 */
	public void close() {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			inputStream = null;
		}

		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			outputStream = null;
		}

		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	public interface Listener {
		/**
		 * Called when data is read from the socket
		 * 
		 * @param data
		 *            raw data read from the socket
		 * @param dataSize
		 *            size of data
		 */
		void onDataReceived(byte[] data, int dataSize);

		/**
		 * Called when the connection state changes
		 */
		void onStateChanged(BluetoothState.ConnectionState state);
	}
}
