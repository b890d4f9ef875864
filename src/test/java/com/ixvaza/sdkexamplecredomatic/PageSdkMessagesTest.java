/*
 * Tests MainActivity's handling of the page's SDK messages. Each test writes a JSON message to the
 * WebView console as the page would. The app answers by loading a javascript URL that calls
 * respuestaMensajeriaCredomaticApp with a quoted string. send waits for that URL and unescapes its
 * argument, and results are compared with the operations, references, sent invoices and batches
 * held by BackendTest's backend. A fresh MainActivity is built before each test, and the recorded
 * URL list is cleared after its setup, so only answers remain.
 */
package com.ixvaza.sdkexamplecredomatic;

import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvaza.testsupport.BackendTest;
import com.ixvaza.testsupport.Page;
import com.ixvaza.testsupport.RecordingWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The page's SDK messages through MainActivity's console bridge, answered with respuestaMensajeriaCredomaticApp. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PageSdkMessagesTest extends BackendTest {
    /**
     * The answer's argument starts after this prefix and ends before the two closing characters
     * ').
     */
    private static final String CALL = "javascript:respuestaMensajeriaCredomaticApp('";
    private WebView webView;

    @Before
    public void openApp() {
        Page.setUserPreferences(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/pos");
        webView = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.wv);
        // Cleared after setup so that the initial page load is not in the list.
        RecordingWebView.loaded.clear();
    }

    /** Sends the message as the page does and returns what the app sends back to the page. */
    private String send(String message) throws InterruptedException {
        // Only URLs recorded from this index onward are scanned, so an answer to an earlier
        // message is never returned.
        int before = RecordingWebView.loaded.size();
        Page.consoleLog(webView, message);
        // Polls up to 200 times at 50 ms (about 10 s), idling the main looper each time so that
        // callbacks from the backend request reach the WebView.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The argument is unescaped with \' replaced first and then \\; for example, a URL
            // ending in ('it\'s') gives it's.
            for (String url : RecordingWebView.loaded.subList(before, RecordingWebView.loaded.size()))
                if (url.startsWith(CALL))
                    return url.substring(CALL.length(), url.length() - 2).replace("\\'", "'").replace("\\\\", "\\");
            Thread.sleep(50);
        }
        // fail throws, so the return after it is never reached.
        fail("no answer to " + message);
        return null;
    }

    private JsonElement sendJson(String message) throws InterruptedException {
        // Only successful answers are JSON; error answers are plain text and are checked with
        // send.
        return JsonParser.parseString(send(message));
    }

    @Test
    public void paymentInfoByOperationIdAndByReference() throws Exception {
        JsonObject byId = sendJson("{\"GetInfoByOperationID\":{\"OperationID\":5003}}").getAsJsonObject();
        // The SDK answer equals the "sdk" part of the backend's stored operation 5003, whose
        // amount is 200.
        assertEquals(backend.getOperation(5003).get("sdk"), byId);
        assertEquals(200.0, byId.get("amount").getAsDouble(), 0.001);

        JsonObject byRef = sendJson("{\"GetInfoByreference\":{\"Reference\":7002}}").getAsJsonObject();
        // Reference 7002 belongs to operation 5002.
        assertEquals(5002, byRef.get("operationId").getAsInt());
        assertEquals(backend.getOperationByReference(7002).get("sdk"), byRef);
    }

    @Test
    public void unknownOperationGivesTheErrorToThePage() throws Exception {
        // An unknown operation id or reference comes back as this code-and-message string instead
        // of JSON.
        assertEquals("1202-Invalid operation id", send("{\"GetInfoByOperationID\":{\"OperationID\":999999}}"));
        assertEquals("1202-Invalid operation id", send("{\"GetInfoByreference\":{\"Reference\":999999}}"));
    }

    @Test
    public void receiptByMailIsSentForTheOperation() throws Exception {
        JsonObject r = sendJson("{\"EnviarRecivoMail\":{\"OperationID\":5001,\"Mail\":\"cliente@correo.example\"}}").getAsJsonObject();
        assertEquals("SENT", r.get("status").getAsString());
        // The backend recorded exactly one invoice for operation 5001, sent to the given address.
        assertEquals(Collections.singletonList("cliente@correo.example"), backend.getSentInvoices(5001));
    }

    @Test
    public void batchInformationSumsEachPaymentMethodsBatch() throws Exception {
        JsonArray batches = sendJson("{\"retrieveBatchInformation\":{}}").getAsJsonArray();
        // One batch per payment method, four in all: method 1 holds two sales totalling 249.5,
        // method 4 holds one of 60, and the others hold none.
        assertEquals(4, batches.size());
        for (JsonElement e : batches) {
            JsonObject b = e.getAsJsonObject();
            int method = b.get("installmentId").getAsInt();
            double expected = method == 1 ? 249.5 : method == 4 ? 60.0 : 0;
            assertEquals("method " + method, expected, b.get("totalAmount").getAsDouble(), 0.001);
            assertEquals(method == 1 ? 2 : method == 4 ? 1 : 0, b.get("salesCount").getAsInt());
        }
    }

    @Test
    public void closeOneBatchThenAllAndBatchInfoShowsThemClosed() throws Exception {
        // Finds the batchId of the method 4 batch so that just that batch can be closed.
        int cashBatch = 0;
        for (JsonElement e : sendJson("{\"retrieveBatchInformation\":{}}").getAsJsonArray())
            if (e.getAsJsonObject().get("installmentId").getAsInt() == 4) cashBatch = e.getAsJsonObject().get("batchId").getAsInt();
        // Closing one id returns a one-element array holding that batch, now CLOSED.
        JsonArray closed = sendJson("{\"closeBatch\":{\"batchID\":" + cashBatch + "}}").getAsJsonArray();
        assertEquals(1, closed.size());
        assertEquals(cashBatch, closed.get(0).getAsJsonObject().get("batchId").getAsInt());
        assertEquals("CLOSED", closed.get(0).getAsJsonObject().get("status").getAsString());
        for (JsonElement e : sendJson("{\"retrieveBatchInformation\":{}}").getAsJsonArray())
            assertEquals(e.getAsJsonObject().get("installmentId").getAsInt() == 4 ? "CLOSED" : "OPEN",
                    e.getAsJsonObject().get("status").getAsString());

        // batchID 0 closes all four batches at once.
        assertEquals(4, sendJson("{\"closeBatch\":{\"batchID\":0}}").getAsJsonArray().size());
        for (JsonElement e : sendJson("{\"retrieveBatchInformation\":{}}").getAsJsonArray())
            assertEquals("CLOSED", e.getAsJsonObject().get("status").getAsString());
        // One single close plus four from the close-all make five; the check is "at least" because
        // the backend may hold other closings.
        assertTrue(backend.getClosedBatches().size() >= 5);
    }
}
