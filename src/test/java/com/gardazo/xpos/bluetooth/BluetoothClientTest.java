/*
 * Drives the Bluetooth client end to end on Robolectric shadows. A connect thread opens a socket
 * to the only bonded device and publishes it through a static field and the shared state. A comm
 * thread then writes hex commands to it and reports received bytes and state changes to a
 * listener. Both callbacks feed one queue, so the order of the polls checks that the data arrives
 * before the failure state.
 */
package com.gardazo.xpos.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothClientTest {

    @Test
    public void connectsToThePairedReaderAndExchangesBytesUntilItGoesAway() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
        // Uses the device as returned by the bonded set rather than the one built above.
        BluetoothDevice paired = adapter.getBondedDevices().iterator().next();

        BluetoothConnectThread connect = new BluetoothConnectThread(paired);
        connect.start();
        // The timeout keeps a hung connect from blocking the test; the state assertion then fails
        // instead.
        connect.join(5000);
        assertEquals(BluetoothState.ConnectionState.CONNECTED, BluetoothState.getState());
        BluetoothSocket socket = BluetoothConnectThread.socket;
        assertTrue(socket.isConnected());
        assertEquals(paired, socket.getRemoteDevice());

        final BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        BluetoothCommThread comm = new BluetoothCommThread(socket, new BluetoothCommThread.Listener() {
            @Override
            public void onDataReceived(byte[] data, int dataSize) {
                // Only the first dataSize bytes are copied, since the buffer passed in may be
                // longer than the data.
                heard.add(Arrays.copyOf(data, dataSize));
            }

            @Override
            public void onStateChanged(BluetoothState.ConnectionState state) {
                heard.add(state);
            }
        });
        comm.start();

        // The spaced hex text is expected to reach the socket as the six raw bytes checked below.
        comm.write("4D 00 03 1A2B3C");
        InputStream readerIn = shadowOf(socket).getOutputStreamSink();
        byte[] sent = new byte[6];
        assertEquals(6, readerIn.read(sent));
        assertArrayEquals(new byte[]{0x4D, 0, 3, 0x1A, 0x2B, 0x3C}, sent);

        // the reader answers from its own thread, then goes away (its end of the link is gone)
        final OutputStream readerOut = shadowOf(socket).getInputStreamFeeder();
        Thread answer = new Thread(() -> {
            try {
                readerOut.write(new byte[]{0x4D, 0x00, 0x01, 0x00});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        answer.start();
        answer.join();
        assertArrayEquals(new byte[]{0x4D, 0x00, 0x01, 0x00}, (byte[]) heard.poll(5, TimeUnit.SECONDS));
        // Once the reader is gone, the lost link must reach the listener as CONNECTED_FAIL and
        // also show in the shared state.
        assertEquals(BluetoothState.ConnectionState.CONNECTED_FAIL, heard.poll(5, TimeUnit.SECONDS));
        assertEquals(BluetoothState.ConnectionState.CONNECTED_FAIL, BluetoothState.getState());
        comm.join(5000);
        // The comm thread must end on its own after the link fails.
        assertFalse(comm.isAlive());
    }
}
