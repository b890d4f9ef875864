/*
 * Runs the server side end to end. A ConnectionListener accepts a shadow socket from a bonded
 * device and hands it, with its pooled DeviceConnection, to the ConnectionRouter. The router
 * reports connection and loss as Messages through the handler and passes received bytes to its
 * registered listeners. Messages land in a plain list through the main looper, so next() must idle
 * that looper. Bytes land in a blocking queue filled from whichever thread reads the link.
 */
package com.gardazo.xpos.bt2mode.dbridge4;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionRouterTest {

    @Test
    public void aPairedDeviceConnectsToTheListenerAndExchangesBytesThroughTheRouter() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(reader));

        final List<Message> events = new ArrayList<>();
        DebugLog.ConnectionHandler handler = new DebugLog.ConnectionHandler(Looper.getMainLooper(), msg -> {
            // The looper recycles a Message once the callback returns, so a copy is stored.
            events.add(Message.obtain(msg));
            return true;
        });
        final ConnectionRouter router = new ConnectionRouter(handler);
        final BlockingQueue<byte[]> heard = new LinkedBlockingQueue<>();
        DebugLog.DataListener listener = (device, data, length) -> heard.add(Arrays.copyOf(data, length));
        router.addListener(listener);
        // The same listener is registered twice, yet each chunk must arrive once; the empty queue
        // checked at the end confirms it.
        router.addListener(listener);
        ConnectionListener server = new ConnectionListener(socket -> router.connected(socket,
                ConnectionPool.getInstance().getConnection(socket.getRemoteDevice())), false);
        server.start();

        // the paired reader connects to the listening service
        BluetoothSocket link = shadowOf(serverSocketOf(server)).deviceConnected(reader);
        Message connected = next(events);
        // what 1 marks a connection, and obj must be the pooled connection for that device.
        assertEquals(1, connected.what);
        DeviceConnection dc = (DeviceConnection) connected.obj;
        assertSame(dc, ConnectionPool.getInstance().getConnectionByAddress("00:11:22:33:44:55"));
        assertTrue(dc.isConnected());

        // Only the first 3 of the 4 bytes go out: the length argument, not the array size, bounds
        // the write.
        router.write(dc, new byte[]{0x10, 0x20, 0x30, 0x40}, 3);
        InputStream readerIn = shadowOf(link).getOutputStreamSink();
        byte[] sent = new byte[3];
        assertEquals(3, readerIn.read(sent));
        assertArrayEquals(new byte[]{0x10, 0x20, 0x30}, sent);
        byte[] longer = new byte[1500];
        // Values run from 1 to 251 and are never 0, so an untouched zero-filled buffer cannot
        // match by chance.
        for (int i = 0; i < longer.length; i++) longer[i] = (byte) (i % 251 + 1);
        final byte[] received = new byte[longer.length];
        Thread readerReads = new Thread(() -> { // the link holds 1024 bytes: the reader takes them as they come
            try {
                // read may return fewer bytes than asked, so n advances until all 1500 bytes have
                // arrived.
                for (int n = 0; n < received.length; ) n += readerIn.read(received, n, received.length - n);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        readerReads.start();
        router.write(dc, longer, longer.length);
        readerReads.join(5000);
        assertArrayEquals(longer, received);

        // the reader answers from its own thread, then goes away
        final OutputStream readerOut = shadowOf(link).getInputStreamFeeder();
        Thread answer = new Thread(() -> {
            try {
                readerOut.write(new byte[]{0x55, 0x66});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        answer.start();
        answer.join();
        assertArrayEquals(new byte[]{0x55, 0x66}, heard.poll(5, TimeUnit.SECONDS));
        Message lost = next(events);
        // what 2 marks a lost link, with the failure text under the exception key of the message
        // data.
        assertEquals(2, lost.what);
        assertSame(dc, lost.obj);
        assertNotNull(lost.getData().getString("exception"));
        assertFalse(dc.isConnected());
        assertTrue(heard.isEmpty());
        server.stop();
    }

    /**
     * Reaches the private server socket through the listener's accept thread by reflection, since
     * its shadow is needed to simulate the incoming connection.
     */
    private static BluetoothServerSocket serverSocketOf(ConnectionListener listener) throws Exception {
        Field thread = ConnectionListener.class.getDeclaredField("acceptThread");
        thread.setAccessible(true);
        Object accept = thread.get(listener);
        Field socket = accept.getClass().getDeclaredField("serverSocket");
        socket.setAccessible(true);
        return (BluetoothServerSocket) socket.get(accept);
    }

    private static Message next(List<Message> events) throws InterruptedException {
        // Idles the main looper and sleeps, at most 100 times or about 5 seconds; if nothing has
        // arrived by then, remove(0) throws and the test fails.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return events.remove(0);
    }
}
