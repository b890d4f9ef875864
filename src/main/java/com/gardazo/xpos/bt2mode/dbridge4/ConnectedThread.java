/*
 * Serves one connected Bluetooth socket. The thread loops on blocking reads and passes each chunk
 * to the shared data listeners, while write() sends on the caller's thread. When a read fails, the
 * device is marked disconnected and the handler receives message code 2 with the device and the
 * error text. The socket is then closed unless cancel() has already closed it. cancel() closes the
 * socket, and that close makes the blocked read fail, which ends the loop.
 */
package com.gardazo.xpos.bt2mode.dbridge4;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.gardazo.xpos.bt2mode.dbridge4.DebugLog.ConnectionHandler;
import com.gardazo.xpos.bt2mode.dbridge4.DebugLog.DataListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

class ConnectedThread extends Thread {
	private final BluetoothSocket socket;
	private final InputStream inputStream;
	private final OutputStream outputStream;
	private final DeviceConnection device;
	private final ConnectionHandler handler;
	private ArrayList<DataListener> listeners;
	private byte[] buffer;
	private boolean cancelled = false;

	public ConnectedThread(BluetoothSocket socket, DeviceConnection device,
			ConnectionHandler handler, ArrayList<DataListener> listeners) {
		Log.d("IBridgeConnectedThread", "create ConnectedThread: " + device.getAddress());
		this.socket = socket;
		this.device = device;
		this.handler = handler;
		this.listeners = listeners;
		// Staging buffer used only by write(); reads use a separate 1024-byte array in run().
		this.buffer = new byte[65536];

		InputStream tmpIn = null;
		OutputStream tmpOut = null;
		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (IOException e) {
			Log.e("IBridgeConnectedThread", "temp sockets not created", e);
		}
		inputStream = tmpIn;
		outputStream = tmpOut;
		cancelled = false;
	}

	@Override
	public void run() {
		Log.i("IBridgeConnectedThread", "BEGIN mConnectedThread");
		// The same array is reused and exposed through device.data. Listeners run on this thread,
		// so each read starts only after they return and then overwrites that data.
		byte[] buffer = new byte[1024];
		int bytes;
		while (true) {
			try {
				bytes = inputStream.read(buffer);	
				this.device.data = buffer;
				this.device.length = bytes;
				ArrayList<DataListener> listeners = null;
				if (this.listeners != null) {
					
					// Iterates over a clone because the list is shared with ConnectionRouter;
					// listeners added or removed during delivery don't disturb this loop.
					listeners = (ArrayList<DataListener>) this.listeners.clone();
					int size = listeners.size();
					DataListener listener = null;
					for (int index = 0; index < size; ++index) {
						listener = listeners.get(index);
						// Checked for each listener, so once the device is marked disconnected the
						// remaining listeners are skipped.
						if (device.isConnected()) {
							listener.onDataReceived(device, device.data, device.length);
						}
					}
				}				
			} catch (IOException e) {
				Log.e("IBridgeConnectedThread", "disconnected", e);
				onConnectionLost(e.getMessage());
				break;
			}
		}
	}

	private void onConnectionLost(String errorMessage) {
		if (this.device != null) {
			this.device.setConnected(false);
		}
		Message msg = handler.obtainMessage(2);
		msg.obj = this.device;
		
		Bundle b = new Bundle();
		b.putString("exception", errorMessage);
		msg.setData(b);
		handler.sendMessage(msg);
		
		// After cancel() the socket is already closed, so a second close is skipped.
		if(!cancelled) {
			closeSocket(this.socket);
		}
	}

	
	public void write(byte[] data, int length) {
        try {	        	      	
        	int bufferSize = Math.min(length, buffer.length);
        	System.arraycopy(data, 0, buffer, 0, bufferSize);
        	DebugLog.log("write data in Connections's ConnectionThread:" + length);
          outputStream.write(buffer, 0, length);
          outputStream.flush();
        }catch (IOException e) {
        	// Write failures go to the handler as message code 32 with the device and error text;
        	// the connection state is left unchanged.
        	Message msg = this.handler.obtainMessage(32);
        	msg.obj = this.device;
        	Bundle b = new Bundle();
        	b.putString("exception", e.getMessage());
        	msg.setData(b);
        	this.handler.sendMessage(msg);
        	DebugLog.log("Exception during write");
        	Log.e("IBridgeConnectedThread", "Exception during write", e);          
        }
	}
	
	/**
	 * The flag is set before closing so that onConnectionLost, reached through the resulting read
	 * failure, does not close the socket again.
	 */
	public void cancel() {
		cancelled = true;
		closeSocket(this.socket);
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ConnectedThread)) {
			return false;
		}
		ConnectedThread thread = (ConnectedThread) obj;
		// Equality is by DeviceConnection, so any thread for the same device counts as equal.
		return thread.device.equals(this.device);
	}
	
	public DeviceConnection getDevice() {
		return device;
	}
	
	/**
	 * Each close sits in its own try block, so a failure in one step still lets the later steps
	 * run.
	 */
	static void closeSocket(BluetoothSocket bluetoothSocket) {

		if (bluetoothSocket != null) {

			try {
				InputStream inputStream = bluetoothSocket.getInputStream();
				if (inputStream != null) {
					inputStream.close();
				}

			} catch (IOException e) {
				e.printStackTrace();

			}
			try {
				OutputStream outputStream = bluetoothSocket.getOutputStream();
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bluetoothSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}
}
