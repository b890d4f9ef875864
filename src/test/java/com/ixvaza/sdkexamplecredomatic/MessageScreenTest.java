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
    private HttpServer gateway;

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (gateway != null) gateway.stop(0);
    }

    @Test
    public void messageMenuFormNeedsEveryFieldThenSendsThroughTheProxyAndCloses() throws Exception {
        final List<String> requests = new ArrayList<>();
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            synchronized (requests) {
                requests.add(exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestURI());
            }
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("OK".getBytes());
            exchange.close();
        });
        gateway.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));

        Page.setUserPreferences(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/pos");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_message);
        Intent started = shadowOf(main).getNextStartedActivity();
        MessageActivity form = Robolectric.buildActivity(MessageActivity.class, started).setup().get();
        EditText name = form.findViewById(R.id.nombre), phone = form.findViewById(R.id.telefono),
                message = form.findViewById(R.id.mensaje);
        form.findViewById(R.id.message_form_button).performClick();
        String required = form.getString(R.string.error_field_required);
        for (EditText field : new EditText[]{name, phone, message}) assertEquals(required, field.getError().toString());
        assertFalse(form.isFinishing());

        name.setText("Ana López");
        phone.setText("5555-1234");
        message.setText("La impresora no imprime");
        form.findViewById(R.id.message_form_button).performClick();
        for (int i = 0; i < 100 && !form.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(form.isFinishing());
        assertEquals(1, requests.size());
        String request = URLDecoder.decode(requests.get(0), "UTF-8");
        assertTrue(request, request.startsWith("www.mailer.example http://www.mailer.example/mensajitos/enviar_correo_ahora.php?"));
        assertTrue(request, request.contains("asunto=Llamar a Ana López al telefono 5555-1234 URL:http://127.0.0.1:1/pos IP:1.1"));
        assertTrue(request, request.contains("mensaje=La impresora no imprime"));
    }
}
