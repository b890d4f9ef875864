/*
 * Drives refund and annulment flows end to end under Robolectric. Each test starts a refund from
 * the app or its web page, then opens every screen the previous one starts and acts on it. Dialog
 * results are handed back by hand. Each test then checks the caller's result and the backend's
 * record of the operation. The helpers share one pattern: await advances the main looper's clock
 * and polls, next and finished wait on it for a started or finishing screen, and open checks that
 * an intent names the expected screen before building it. Screens must be taken in the order the
 * app starts them, since each started intent is handed out once.
 */
package com.ixvaza.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvaza.backend.BackendServer;
import com.ixvaza.buyers.CreateBuyerActivitySDK;
import com.ixvaza.config.AppConfig;
import com.ixvaza.device.DatecsDevice;
import com.ixvaza.device.DeviceProvider;
import com.ixvaza.dialogs.DialogCheckPINActivity;
import com.ixvaza.login.CheckTokenActivity;
import com.ixvaza.model.MiPosSDK;
import com.ixvaza.mpossdk.R;
import com.ixvaza.payment.datecsDrdReader.PaymentWithDatecsActivitySDK;
import com.ixvaza.sdkexamplecredomatic.MainActivity;
import com.ixvaza.testsupport.BackendTest;
import com.ixvaza.testsupport.Page;
import com.ixvaza.testsupport.RecordingWebView;
import com.ixvaza.testsupport.Screens;
import com.ixvaza.utils.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Refunds and annulments from MiPosSDK.makeRefund (and the page's "refund") to the caller's result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class RefundTest extends BackendTest {
    /**
     * The app's main screen, rebuilt before each test; refunds start from it and its web view
     * receives the final result.
     */
    private MainActivity main;

    @Before
    public void openApp() {
        // Written before MainActivity is built so the preferences are in place when its setup
        // runs.
        Page.setUserPreferences(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/pos");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cleared after setup, so the last recorded load checked at the end of a test comes from
        // that test's own flow.
        RecordingWebView.loaded.clear();
    }

    /** Runs the main looper and its clock (the screens' delays and card animations) until the value is there. */
    private static <T> T await(Callable<T> value) throws Exception {
        // Up to 200 rounds of 100 ms of looper clock, about 20 simulated seconds, before the test
        // fails. The clock moves before each check, so even a value already present costs one
        // step.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T v = value.call();
            // A Boolean condition ends the wait only when true; any other non-null value, such as
            // an Intent, ends it at once.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            // The short real sleep gives work running off the main thread time to post back to the
            // looper before the next round.
            Thread.sleep(25);
        }
        // fail throws, so the return below is never reached.
        fail("timed out");
        return null;
    }

    /** The screen the activity starts next (waiting for its HTTP calls). */
    private static Intent next(final Activity a) throws Exception {
        return await(new Callable<Intent>() {
            public Intent call() {
                // getNextStartedActivity removes the intent it returns, so each started screen is
                // handed out once; a second call waits for a later start.
                return shadowOf(a).getNextStartedActivity();
            }
        });
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // Fails with both class names if the app started a different screen than the test expects.
        assertEquals(c.getName(), i.getComponent().getClassName());
        // setup runs create, start and resume, so the screen's own startup work begins here.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static ShadowActivity finished(final Activity a) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        return shadowOf(a);
    }

    /** makeRefund from the app; without a session it goes through the token check. */
    private SDKAskAmountActivity refund(int operationId, boolean partial) throws Exception {
        // The first intent is read right away without await, so makeRefund must start its first
        // screen before it returns.
        MiPosSDK.getInstance().makeRefund(main, 3, partial, operationId);
        return askAmount(shadowOf(main).getNextStartedActivity());
    }

    private static SDKAskAmountActivity askAmount(Intent i) throws Exception {
        // With no valid session the first screen is the token check, and the amount screen is
        // whatever that check starts next.
        if (i.getComponent().getClassName().equals(CheckTokenActivity.class.getName()))
            i = next(open(CheckTokenActivity.class, i));
        return open(SDKAskAmountActivity.class, i);
    }

    /** Types the PIN into the dialog the screen opened; returns the dialog. */
    private static DialogCheckPINActivity enterPin(Activity a, String pin) throws Exception {
        // The dialog is whatever the screen starts next, so this must run after the action that
        // opens it.
        DialogCheckPINActivity d = open(DialogCheckPINActivity.class, next(a));
        ((EditText) d.findViewById(R.id.editText)).setText(pin);
        d.findViewById(R.id.buttonAccept).performClick();
        return d;
    }

    private static void pinResult(Activity a, DialogCheckPINActivity d) throws Exception {
        ShadowActivity s = finished(d);
        // Robolectric does not route results between screens built apart, so the dialog's result
        // is delivered to a against the dialog's own starting intent, which identifies the
        // request.
        shadowOf(a).receiveResult(d.getIntent(), s.getResultCode(), s.getResultIntent());
    }

    private static void assertError(Activity a, int code) throws Exception {
        ShadowActivity s = finished(a);
        assertEquals(Activity.RESULT_CANCELED, s.getResultCode());
        // A missing extra reads as 0, so this fails for any expected code other than 0.
        assertEquals(code, s.getResultIntent().getIntExtra("error_code", 0));
    }

    private static JsonObject sdkResponse(Activity a) throws Exception {
        ShadowActivity s = finished(a);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        // The caller's result is one JSON string extra, parsed with Gson.
        return JsonParser.parseString(s.getResultIntent().getStringExtra("com.ixvaza.sdk_response")).getAsJsonObject();
    }

    @Test
    public void cardInAnOpenBatchIsAnnulledAfterThePin() throws Exception {
        SDKAskAmountActivity ask = refund(5003, false);
        final DialogCheckPINActivity wrong = enterPin(ask, "9999");
        // A wrong PIN leaves the dialog open and sets an error on its field; the wait ends once
        // that error appears.
        String error = await(new Callable<String>() {
            public String call() {
                CharSequence e = ((EditText) wrong.findViewById(R.id.editText)).getError();
                return e == null ? null : e.toString();
            }
        });
        assertEquals(wrong.getString(R.string.error_invalid_pin), error);
        // The rejected PIN has left the operation untouched on the backend.
        assertEquals("APPROVED", backend.getOperation(5003).getAsJsonObject("sdk").get("status").getAsString());

        ((EditText) wrong.findViewById(R.id.editText)).setText("1234");
        wrong.findViewById(R.id.buttonAccept).performClick();
        pinResult(ask, wrong);
        JsonObject sdk = sdkResponse(ask);
        assertEquals(5003, sdk.get("operationId").getAsInt());
        assertEquals("ANNULLED", sdk.get("status").getAsString());
        // The annulment both sets the caller's status and marks the backend operation canceled.
        assertTrue(backend.getOperation(5003).get("canceled").getAsBoolean());
    }

    /** Draws a stroke on the signature pad. */
    private static void sign(final View pad) throws Exception {
        // Touches are sent only once the pad has a width, that is, after it has been laid out.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return pad.getWidth() > 0;
            }
        });
        long t = SystemClock.uptimeMillis();
        // Six events share one down time: DOWN at i 0, UP at i 5, MOVE between, 30 ms apart; x
        // runs 20, 45 … 145 and y 40, 49 … 85.
        for (int i = 0; i < 6; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 20 + i * 25, 40 + i * 9, 0));
    }

    @Test
    public void cardInAClosedBatchIsRefundedFromThePageThroughTheReader() throws Exception {
        WebView web = main.findViewById(com.ixvaza.sdkexamplecredomatic.R.id.wv);
        // The page asks for the refund through a console message whose JSON gives the operation
        // and the partial flag as strings; MainActivity starts the flow from it.
        Page.consoleLog(web, "{\"refund\":{\"coperacion\":\"5002\",\"parcial\":\"true\"}}");
        Intent fromMain = shadowOf(main).getNextStartedActivity();
        final SDKAskAmountActivity ask = askAmount(fromMain);
        // the merchant's last sale was in colones: the refund keeps the operation's quetzales
        PrefsStore.writeStringPref("com.ixvaza.currency", "188", "IxvaZaCommons", ask);
        // The button turns enabled once the screen has loaded the operation, so amounts are typed
        // only after that.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ask.findViewById(R.id.actionButton).isEnabled();
            }
        });
        EditText amount = ask.findViewById(R.id.amountInput);
        amount.setText("90.00");
        assertEquals("85.50 Q", amount.getText().toString()); // bounded by what is left of the operation
        // 40.00 is within the limit and leaves 85.50 − 40.00 = 45.50, the sale balance checked
        // below.
        amount.setText("40.00");
        ask.findViewById(R.id.actionButton).performClick();
        pinResult(ask, enterPin(ask, "1234"));

        Intent toReader = next(ask);
        ShadowChoreographer.setPaused(true); // the reader screen's card animations never settle otherwise
        PaymentWithDatecsActivitySDK reader = open(PaymentWithDatecsActivitySDK.class, toReader);
        // The refund screen shows the amount negated in its title.
        assertEquals("-40.00 Q", String.valueOf(reader.getSupportActionBar().getTitle()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen shows its reader prompt
        DatecsDevice device = new DatecsDevice("DRD50-0042", "7.1");
        // The simulated reader is plugged in only after the prompt has had its second of clock,
        // then the swipe drives the read.
        DeviceProvider.plug(reader, device);
        device.swipeCard("5555555555554444", "08/29", "LUIS PEREZ");

        SDKSignatureActivity signature = open(SDKSignatureActivity.class, next(reader));
        sign(signature.findViewById(R.id.signatureView1));
        signature.findViewById(R.id.buttonContinue).performClick();
        CreateBuyerActivitySDK buyer = open(CreateBuyerActivitySDK.class, next(signature));
        // Cancel on the buyer screen skips creating a buyer and goes on to the success screen.
        buyer.findViewById(R.id.action_cancel).performClick();
        SuccessPaymentActivitySDK success = open(SuccessPaymentActivitySDK.class, next(buyer));
        success.findViewById(R.id.buttonContinue).performClick();

        JsonObject sdk = sdkResponse(success);
        int refundId = sdk.get("operationId").getAsInt();
        assertEquals(5002, sdk.get("refundedOperationId").getAsInt());
        assertEquals(40.0, sdk.get("amount").getAsDouble(), 0.001);
        // The currency comes from the refunded operation, not from the merchant preference written
        // earlier, which holds a different code.
        assertEquals("320", sdk.get("currency").getAsString());
        JsonObject sale = backend.getOperation(5002).getAsJsonObject("sdk");
        assertEquals("PARTIALLY_REFUNDED", sale.get("status").getAsString());
        // 85.50 left before the refund, minus the 40.00 refunded.
        assertEquals(45.5, sale.get("balance").getAsDouble(), 0.001);
        assertTrue(backend.hasSignature(refundId));

        // The success screen's result is handed to MainActivity against the intent that opened the
        // flow; main passes it to its page, and the page's last load must carry the refunded
        // operation's id.
        shadowOf(main).receiveResult(fromMain, Activity.RESULT_OK, finished(success).getResultIntent());
        assertTrue(RecordingWebView.loaded.toString(), RecordingWebView.loaded.get(RecordingWebView.loaded.size() - 1)
                .contains("\"refundedOperationId\":5002"));
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void cashIsAnnulledWithoutPin() throws Exception {
        // A cash sale needs no PIN: the amount screen itself finishes with the response, and no
        // PIN dialog is opened.
        JsonObject sdk = sdkResponse(refund(5005, false));
        assertEquals("CASH", sdk.get("paymentMethod").getAsString());
        assertEquals("ANNULLED", backend.getOperation(5005).getAsJsonObject("sdk").get("status").getAsString());
    }

    @Test
    public void secondRefundOfTheSameOperationIsRefused() throws Exception {
        SDKAskAmountActivity ask = refund(5004, false);
        pinResult(ask, enterPin(ask, "1234"));
        sdkResponse(ask);
        // The first full refund has used up operation 5004, so the second attempt ends with 1203
        // on the amount screen.
        assertError(refund(5004, false), 1203);
    }

    @Test
    public void unknownOperationCancelSessionAndNetworkErrors() throws Exception {
        // An operation the backend does not know makes the amount screen fail with 1202.
        assertError(refund(999999, false), 1202);

        final SDKAskAmountActivity amountScreen = refund(5001, true);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return amountScreen.findViewById(R.id.actionButton).isEnabled();
            }
        });
        // Back on a loaded amount screen cancels with 1000, and so does cancelling the PIN dialog
        // below.
        amountScreen.onBackPressed();
        assertError(amountScreen, 1000);
        SDKAskAmountActivity ask = refund(5001, false);
        DialogCheckPINActivity d = open(DialogCheckPINActivity.class, next(ask));
        d.findViewById(R.id.buttonCancel).performClick();
        pinResult(ask, d);
        assertError(ask, 1000);

        // The stored token is replaced with one the backend does not accept, so the flow ends with
        // 1003.
        MiPosSDK.getInstance().getUser().setToken("expired");
        assertError(refund(5001, false), 1003);

        // The base URL is saved before a second backend is started and the SDK is re-initialised,
        // and is put back straight after.
        String url = AppConfig.getBaseUrl();
        BackendServer down = Page.startBackend();
        MiPosSDK.init(MainActivity.developerToken, RuntimeEnvironment.getApplication());
        MiPosSDK.getInstance().setUserToken(MainActivity.userToken);
        AppConfig.setBaseUrl(url);
        Intent toAsk = Screens.throughTokenCheck(SDKAskAmountActivity.class, new Intent()
                .putExtra("com.ixvaza.sdk_refund_operation_id", 5001));
        // The second backend is stopped only after the token check has produced the intent, and
        // the amount screen opened next ends with 9999.
        down.stop();
        assertError(open(SDKAskAmountActivity.class, toAsk), 9999);
        // The failed attempt leaves operation 5001's balance at 150.
        assertEquals(150.0, backend.getOperation(5001).getAsJsonObject("sdk").get("balance").getAsDouble(), 0.001);
    }
}
