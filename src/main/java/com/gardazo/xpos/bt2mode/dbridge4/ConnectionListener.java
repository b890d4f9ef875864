/*
 * Listens for incoming RFCOMM connections under DeviceConnection.SERVICE_UUID on a background
 * thread and hands each accepted socket to a ConnectionCallback. start() closes any previous
 * listener's server socket and then opens a fresh one on a new thread; stop() closes the current
 * one. Closing the server socket makes the blocking accept() fail, and that failure is what ends
 * the loop. The secure flag chooses the secure listen call or the insecure one found by
 * reflection.
 */
package com.gardazo.xpos.bt2mode.dbridge4;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

final class ConnectionListener {

	private BluetoothAdapter adapter;
	private AcceptThread acceptThread;
	private ConnectionCallback listener;
	private boolean secure ;

	public ConnectionListener(ConnectionCallback listener,boolean secure) {
		adapter = BluetoothAdapter.getDefaultAdapter();
		this.listener = listener;
		this.secure = secure;
	}

	/**
	 * The old thread's server socket is closed before the replacement is created, which ends the
	 * old accept loop.
	 */
	public void start() {
		if (acceptThread != null) {
			acceptThread.cancel();
		}
		acceptThread = new AcceptThread();
		acceptThread.start();
	}

	public void stop() {
		if (acceptThread != null) {
			acceptThread.cancel();
		}
	}

	private class AcceptThread extends Thread {

		private final BluetoothServerSocket serverSocket;

		public AcceptThread() {
			BluetoothServerSocket tmp = null;
			try {
				// Below API level 10 the secure call is used even when insecure was requested.
				if (secure || Build.VERSION.SDK_INT < 10) {
					tmp = adapter.listenUsingRfcommWithServiceRecord(
							"IVT-IBridge", DeviceConnection.SERVICE_UUID);
					DebugLog.log("SecureRfcomm+++++++" + tmp);

				} else {
					tmp = listenInsecure("IVT-IBridge",
							DeviceConnection.SERVICE_UUID);
					DebugLog.log("InsecureRfcomm+++++++" + tmp);
				}

			} catch (IOException e) {
				Log.e("ConnectionListener", "Connection listen() failed", e);
			}
			// If listening failed this stays null, and run() then exits at once without accepting
			// anything.
			serverSocket = tmp;
		}

		/**
		 * cancel() never clears this. The loop ends only through the null check or an accept()
		 * failure, such as the one that closing the socket causes.
		 */
		private volatile boolean running = true;

		@Override
		public void run() {
			setName("AcceptThread");
			BluetoothSocket socket = null;

			while (running) {
				try {
					if (serverSocket == null) {
						break;
					}
					// This is a blocking call and will only return on a
					// successful connection or an exception
					socket = serverSocket.accept();
				} catch (IOException e) {
					Log.e("ConnectionListener", "accept() failed", e);
					break;
				}

				// If a connection was accepted
				if (socket != null) {
					if (listener != null) {
						listener.onConnected(socket);
					}
				}
			}
		}

		public void cancel() {
			try {
				if (serverSocket != null) {
					serverSocket.close();
				}
			} catch (IOException e) {
				Log.e("ConnectionListener", "close() of server failed", e);
			}
		}

		// Invoked reflectively because the insecure variant is not available on all API levels
		private BluetoothServerSocket listenInsecure(String name, UUID uuid) {
			BluetoothServerSocket socket = null;
			try {
				Method listenUsingInsecureRfcommWithServiceRecordMethod = BluetoothAdapter.class.getMethod("listenUsingInsecureRfcommWithServiceRecord", new Class[]{String.class, UUID.class});
				socket = (BluetoothServerSocket) listenUsingInsecureRfcommWithServiceRecordMethod.invoke(adapter, name, uuid);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// Null when the method is missing or the call fails, which leaves the thread without a
			// server socket.
			return socket;
		}
	}

	public static interface ConnectionCallback {
		public void onConnected(BluetoothSocket socket);
	}
}
