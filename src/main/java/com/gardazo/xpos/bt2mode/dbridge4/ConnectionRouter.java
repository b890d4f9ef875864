/*
 * Tracks one ConnectedThread per DeviceConnection and routes writes, releases and shared data
 * listeners to them. connected() marks the device connected, starts a reader thread on the socket,
 * and registers it in place of any earlier thread for the same device. It then sends message code
 * 1 with the device to the handler. Writes and releases look up the thread by device equality and
 * do nothing when none is found.
 */
package com.gardazo.xpos.bt2mode.dbridge4;

import android.bluetooth.BluetoothSocket;
import android.os.Message;

import com.gardazo.xpos.bt2mode.dbridge4.DebugLog.ConnectionHandler;
import com.gardazo.xpos.bt2mode.dbridge4.DebugLog.DataListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ConnectionRouter {

	private ThreadRegistry threads;
	private ConnectionHandler handler;
	/**
	 * Created on the first addListener and passed by reference to threads made afterwards. A
	 * thread made while this is still null keeps null and notifies no listener.
	 */
	private ArrayList<DataListener> listeners;

	public ConnectionRouter(ConnectionHandler handler) {
		this.handler = handler;
		this.threads = new ThreadRegistry();
		this.threads.clear();
	}

	void addListener(DataListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<DataListener>();
		}
		// Duplicates are ignored, so each listener is called once per chunk.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	void removeListener(DataListener listener) {
		if (listeners == null) {
			return;
		}
		listeners.remove(listener);
	}

	/**
	 * Cancels the connected thread of the given device, if any.
	 */
	void release(DeviceConnection deviceConnection) {
		ConnectedThread connectedThread = threads.findThread(deviceConnection);
		DebugLog.log("try to release connection:" + connectedThread);
		if (connectedThread == null) {
			DebugLog.log("The device[" + deviceConnection + "] may has been closed.");
			return;
		}
		connectedThread.cancel();
	}

	/**
	 * Write data to device.
	 */
	void write(DeviceConnection dc, byte[] buffer, int bufferSize) {
		threads.writeTo(dc, buffer, bufferSize);
	}

	void connected(BluetoothSocket acceptedSocket, DeviceConnection device) {
		if (device != null) {
			device.setConnected(true);
		}
		DebugLog.log("connected:" + device + "socket:" + acceptedSocket);
		ConnectedThread thread = new ConnectedThread(acceptedSocket, device, handler, listeners);
		// The thread starts before it is registered, so data can reach listeners before write() or
		// release() can find it.
		thread.start();
		threads.register(thread);
		Message msg = handler.obtainMessage(1);
		msg.obj = device;
		handler.sendMessage(msg);
		DebugLog.log("connected, after send message.");
	}

	void clear() {
		threads.cancelAll();
	}

	private class ThreadRegistry {

		private List<ConnectedThread> threads = new ArrayList<ConnectedThread>();
		private byte[] lock = new byte[0];

		public void writeTo(DeviceConnection deviceConnection, byte[] data, int length) {
			DebugLog.log("write data in Connections:" + length);
			// A null device, null data or a non-positive length is ignored without notice.
			if (deviceConnection == null || data == null || length <= 0) {
				return;
			}
			ConnectedThread thread = findThread(deviceConnection);
			if (thread != null) {
				thread.write(data, length);
			}
		}

		public void register(ConnectedThread connectedThread) {
			ConnectedThread oldThread = findThread(connectedThread.getDevice());
			// The replaced thread is only removed from the list, not cancelled, so its socket
			// stays open.
			if (oldThread != null) {
				synchronized (lock) {
					threads.remove(oldThread);
				}
			}
			synchronized (lock) {
				threads.add(connectedThread);
			}
		}

		private ConnectedThread findThread(DeviceConnection deviceConnection) {
			ConnectedThread thread = null;
			synchronized (lock) {
				Iterator<ConnectedThread> iterator = threads.iterator();
				while (iterator.hasNext()) {
					thread = iterator.next();
					if (deviceConnection.equals(thread.getDevice())) {
						return thread;
					}
				}
			}
			return null;
		}

		public void clear() {
			synchronized (lock) {
				threads.clear();
			}
		}
		
		/**
		 * Cancels every thread and then empties the registry, so later writes and releases find
		 * nothing.
		 */
		public void cancelAll(){
			synchronized (lock) {
				for(ConnectedThread thread : threads) {
					if(thread != null) {
						thread.cancel();
					}
				}
			}	
			threads.clear();
		}
	}
}
