/*
 * Exercises MessageActivity, the contact form opened from MainActivity's message menu. Empty
 * fields each get the required error and the form stays open. A filled form sends its data as an
 * HTTP GET, which a local HttpServer receives by acting as the JVM's HTTP proxy. A failed send
 * keeps the form and its text, and a later successful send closes it. The server records each
 * request's Host header and URI, answers 500 to the first request and 200 after that, so one test
 * sees both outcomes in order.
 */
package com.ixvaza.sdkexamplecredomatic;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixvaza.testsupport.Page;
import com.ixvaza.testsupport.RecordingWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MessageScreenTest {
    /**
     * Kept in a field so that stop can shut it down even when an assertion fails.
     */
    private HttpServer gateway;

    @After
    public void stop() {
        // Clearing the proxy properties stops later tests in the same JVM from sending HTTP to a
        // server that is no longer running.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (gateway != null) gateway.stop(0);
    }

    @Test
    public void messageMenuFormNeedsEveryFieldThenSendsThroughTheProxyAndCloses() throws Exception {
        final List<String> requests = new ArrayList<>();
        // Port 0 lets the OS choose a free port, which is read back when the proxy port is set.
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            int status;
            // The handler runs on the server's threads. The lock guards the list shared with the
            // test thread and ties the status to the count: the first request makes size 1, so it
            // gets 500.
            synchronized (requests) {
                requests.add(exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestURI());
                status = requests.size() == 1 ? 500 : 200; // the mailer fails the first send
            }
            // A body length of 2 matches the "OK" bytes written next.
            exchange.sendResponseHeaders(status, 2);
            exchange.getResponseBody().write("OK".getBytes());
            exchange.close();
        });
        gateway.start();
        // With http.proxyHost and http.proxyPort set, plain http connections go through this
        // server. The request URI then holds the full URL and Host names the mailer host, with no
        // outside network needed.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));

        Page.setUserPreferences(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/pos");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The message item only starts MessageActivity; unlike the gated items, it makes no exit
        // request.
        shadowOf(main).clickMenuItem(R.id.action_message);
        Intent started = shadowOf(main).getNextStartedActivity();
        MessageActivity form = Robolectric.buildActivity(MessageActivity.class, started).setup().get();
        EditText name = form.findViewById(R.id.nombre), phone = form.findViewById(R.id.telefono),
                message = form.findViewById(R.id.mensaje);
        form.findViewById(R.id.message_form_button).performClick();
        String required = form.getString(R.string.error_field_required);
        // All three empty fields get the error at once, not only the first one.
        for (EditText field : new EditText[]{name, phone, message}) assertEquals(required, field.getError().toString());
        assertFalse(form.isFinishing());

        name.setText("Ana López");
        phone.setText("5555-1234");
        message.setText("La impresora no imprime");
        form.findViewById(R.id.message_form_button).performClick();
        // The test treats the private mMessageTask field turning null as the end of the send, and
        // polls up to 100 times at 100 ms.
        Field task = MessageActivity.class.getDeclaredField("mMessageTask");
        task.setAccessible(true);
        for (int i = 0; i < 100 && task.get(form) != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Exactly one request: the failed send is not retried on its own.
        assertEquals(1, requests.size());
        assertFalse(form.isFinishing()); // not sent: the form stays with what was typed
        assertEquals("La impresora no imprime", message.getText().toString());

        // A second click sends the same text again; the 200 answer closes the form.
        form.findViewById(R.id.message_form_button).performClick();
        for (int i = 0; i < 100 && !form.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(form.isFinishing());
        assertEquals(2, requests.size());
        // Decoded so that the accented name and the spaces compare as typed.
        String request = URLDecoder.decode(requests.get(1), "UTF-8");
        assertTrue(request, request.startsWith("www.mailer.example http://www.mailer.example/mensajitos/enviar_correo_ahora.php?"));
        // The subject is built from the name, the phone, the page URL from preferences and an IP
        // field.
        assertTrue(request, request.contains("asunto=Llamar a Ana López al telefono 5555-1234 URL:http://127.0.0.1:1/pos IP:1.1"));
        assertTrue(request, request.contains("mensaje=La impresora no imprime"));
    }
}
