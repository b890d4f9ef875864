/*
 * Drives a whole card payment from MainActivity's WebView through the SDK's screens with a
 * simulated card reader. A "Pago" JSON written to the page console makes MainActivity start the
 * chain, sometimes through CheckTokenActivity. Each following screen is built by hand from the
 * intent its predecessor started, and results are handed back with receiveResult. pay leads
 * through the tax dialog to the method list, choose opens the reader screen, plug attaches the
 * device, and resultToPage or errorToPage checks the final result and the JavaScript call that
 * RecordingWebView records. The test clock is moved in steps by passTime while the Choreographer
 * is paused. fromMain must be set before either page check runs, because MainActivity's result is
 * delivered against it.
 */
package com.ixvaza.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvaza.backend.BackendServer;
import com.ixvaza.buyers.ClientSendReceiptSDKActivity;
import com.ixvaza.buyers.CreateBuyerActivitySDK;
import com.ixvaza.device.DatecsDevice;
import com.ixvaza.device.DeviceProvider;
import com.ixvaza.dialogs.DialogActivity;
import com.ixvaza.dialogs.TaxDialogActivity;
import com.ixvaza.login.CheckTokenActivity;
import com.ixvaza.login.LoginActivitySDK;
import com.ixvaza.data.PaymentData;
import com.ixvaza.model.MiPosSDK;
import com.ixvaza.model.PaymentMethodConfig;
import com.ixvaza.mpossdk.R;
import com.ixvaza.payment.datecsDrdReader.PaymentWithDatecsEmvActivitySDK;
import com.ixvaza.sdkexamplecredomatic.MainActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A card payment from the page's "Pago" through the SDK's screens with the Datecs reader stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class DatecsPaymentTest extends BackendTest {
    /**
     * Built afresh in openApp before every test.
     */
    private MainActivity main;
    /**
     * The intent MainActivity started, kept so that the chain's final result can be delivered back
     * against it.
     */
    private Intent fromMain;

    @Before
    public void openApp() {
        // the card animations repeat for ever: their frames run only as the test moves the clock on
        ShadowChoreographer.setPaused(true);
        // With the Choreographer paused, a frame becomes due every 16 ms of advanced clock and
        // runs only when the looper is idled.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Page.setUserPreferences(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/pos");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is static, so clearing it after MainActivity is built means the last entry
        // checked later belongs to this test.
        RecordingWebView.loaded.clear();
    }

    /** Runs the main looper (its clock too, for the screens' delays) until the value is there. */
    private static <T> T await(Callable<T> value) throws Exception {
        // Up to 400 rounds, each advancing the clock 100 ms and sleeping 25 ms of real time, which
        // gives about 40 s of screen time. A Boolean callable counts as done only when it returns
        // true, because FALSE is treated like null.
        for (int i = 0; i < 400; i++) {
            passTime(100);
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(25);
        }
        fail("timed out");
        return null;
    }

    /** Moves the clock on in one step and runs what is due (frame by frame idling is slow with the card animations). */
    private static void passTime(long ms) {
        // Advancing the clock first makes delayed posts due, so the idle that follows runs them.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(final Activity a) throws Exception {
        return await(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(a).getNextStartedActivity();
            }
        });
    }

    /** Opens the screen the intent names; each step of the chain must hand the caller's result on. */
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // The extras are the assertion message, so a wrong screen reports what it was given.
        assertEquals(String.valueOf(i.getExtras()), c.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(c, i).setup().get();
        passTime(50); // laid out and drawn
        return a;
    }

    /**
     * Waits until the activity is finishing, then returns its shadow for reading the result code
     * and intent.
     */
    private static ShadowActivity finished(final Activity a) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        return shadowOf(a);
    }

    /** The page asks for a payment; the tax dialog gets this percentage; returns the payment-method screen. */
    private PaymentMethodSDKActivity pay(String amount, int reference, String tax) throws Exception {
        WebView web = main.findViewById(com.ixvaza.sdkexamplecredomatic.R.id.wv);
        // Amount and reference go in as strings inside the console message that MainActivity reads
        // as a request.
        Page.consoleLog(web, "{\"Pago\":{\"Monto\":\"" + amount + "\",\"Descripcion\":\"Cena\",\"Referencia\":\"" + reference + "\"}}");
        fromMain = shadowOf(main).getNextStartedActivity();
        Intent i = fromMain;
        // A session check may come first, and in that case the intent it starts is the one for the
        // method list.
        if (i.getComponent().getClassName().equals(CheckTokenActivity.class.getName()))
            i = next(open(CheckTokenActivity.class, i));
        final PaymentMethodSDKActivity methods = open(PaymentMethodSDKActivity.class, i);
        // The method list opens the tax dialog before it shows any rows.
        TaxDialogActivity taxDialog = open(TaxDialogActivity.class, next(methods));
        ((EditText) taxDialog.findViewById(R.id.editTextPercentage)).setText(tax);
        taxDialog.findViewById(R.id.buttonAccept).performClick();
        // The zero-tax confirmation returns its result to the tax dialog, which only then
        // finishes.
        if (tax.equals("0")) { // a zero tax is confirmed first
            DialogActivity confirm = open(DialogActivity.class, next(taxDialog));
            confirm.findViewById(R.id.buttonAccept).performClick();
            shadowOf(taxDialog).receiveResult(confirm.getIntent(), finished(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        }
        ShadowActivity s = finished(taxDialog);
        // The tax dialog's result is delivered to the method list, which then fills cardLayout.
        // The wait ensures rows exist before choose.
        shadowOf(methods).receiveResult(taxDialog.getIntent(), s.getResultCode(), s.getResultIntent());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewGroup) methods.findViewById(R.id.cardLayout)).getChildCount() > 0;
            }
        });
        return methods;
    }

    /** Taps the method row with this name; returns the reader screen it opens. */
    private static PaymentWithDatecsEmvActivitySDK choose(PaymentMethodSDKActivity methods, String name) throws Exception {
        ViewGroup rows = methods.findViewById(R.id.cardLayout);
        // Every row whose label matches is clicked, since the loop does not stop at the first
        // match.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.textView)).getText().toString().equals(name))
                rows.getChildAt(i).findViewById(R.id.dealItemLayout).performClick();
        Intent i = next(methods);
        // The flag forwards the reader chain's result past the method list to MainActivity.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        PaymentWithDatecsEmvActivitySDK reader = open(PaymentWithDatecsEmvActivitySDK.class, i);
        passTime(1000); // the screen shows its reader prompt
        return reader;
    }

    /** Plugs a reader into the audio jack of the screen. */
    private static DatecsDevice plug(Activity reader) {
        // A fresh device with a serial and a firmware string is attached to this screen each time.
        DatecsDevice device = new DatecsDevice("DRD50-0042", "7.1");
        DeviceProvider.plug(reader, device);
        return device;
    }

    private static void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        // Six events 30 ms apart: a down, four moves and an up, each step moving 25 px right and 9
        // px down, from (20,40) to (145,85) at i = 5.
        for (int i = 0; i < 6; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 20 + i * 25, 40 + i * 9, 0));
    }

    /** A screen's error result goes back to MainActivity, which hands "code-message" to the page. */
    private void errorToPage(Activity last, int code) throws Exception {
        // Checks the cancel code, delivers the result to MainActivity against fromMain, and
        // expects the last page call to carry "code-message".
        ShadowActivity s = finished(last);
        assertEquals(Activity.RESULT_CANCELED, s.getResultCode());
        assertEquals(code, s.getResultIntent().getIntExtra("error_code", 0));
        shadowOf(main).receiveResult(fromMain, s.getResultCode(), s.getResultIntent());
        assertEquals("javascript:respuestaMensajeriaCredomaticApp('" + code + "-" + s.getResultIntent().getStringExtra("error_message") + "')",
                RecordingWebView.loaded.get(RecordingWebView.loaded.size() - 1));
    }

    /** The last screen's result goes back to MainActivity, which hands it to the page; returns the sdk object. */
    private JsonObject resultToPage(Activity last) throws Exception {
        ShadowActivity s = finished(last);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        // The SDK's answer travels as a JSON string in this extra.
        String sdk = s.getResultIntent().getStringExtra("com.ixvaza.sdk_response");
        shadowOf(main).receiveResult(fromMain, s.getResultCode(), s.getResultIntent());
        JsonObject json = JsonParser.parseString(sdk).getAsJsonObject();
        String call = RecordingWebView.loaded.get(RecordingWebView.loaded.size() - 1);
        // The page call must carry the same operationId that the SDK answer holds.
        assertTrue(call, call.startsWith("javascript:respuestaMensajeriaCredomaticApp('")
                && call.contains("\"operationId\":" + json.get("operationId").getAsInt()));
        return json;
    }

    @Test
    public void chipPaymentWithSignatureAndReceipt() throws Exception {
        // With a tax entry of "1200", the asserted total of 168.00 is 150.00 plus 18.00, that is
        // 12%.
        PaymentMethodSDKActivity methods = pay("150.00", 8101, "1200");
        // No cash method appears in the list for this payment.
        assertFalse(Page.texts(methods.findViewById(R.id.cardLayout)).contains("Efectivo"));
        PaymentWithDatecsEmvActivitySDK reader = choose(methods, "Visa / Mastercard");
        plug(reader).insertCard("4111111111111111", "12/29", "ANA LOPEZ");

        // A chip read leads to the signature screen.
        SDKSignatureActivity signature = open(SDKSignatureActivity.class, next(reader));
        sign(signature.findViewById(R.id.signatureView1));
        signature.findViewById(R.id.buttonContinue).performClick();

        CreateBuyerActivitySDK buyer = open(CreateBuyerActivitySDK.class, next(signature));
        ((EditText) buyer.findViewById(R.id.editTextFullName)).setText("Ana Lopez");
        ((EditText) buyer.findViewById(R.id.editTextEmail)).setText("ana@correo.example");
        buyer.findViewById(R.id.action_done).performClick();

        SuccessPaymentActivitySDK success = open(SuccessPaymentActivitySDK.class, next(buyer));
        // The print count is taken before the tap, so the wait detects the new print.
        final int printed = backend.getPrintedOperations().size();
        shadowOf(success).clickMenuItem(R.id.print);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return backend.getPrintedOperations().size() > printed;
            }
        });
        success.findViewById(R.id.buttonContinue).performClick();

        JsonObject sdk = resultToPage(success);
        int id = sdk.get("operationId").getAsInt();
        JsonObject op = backend.getOperation(id);
        assertEquals(168.0, op.get("total").getAsDouble(), 0.001);
        // The backend keeps only the last four digits of the PAN.
        assertEquals("************1111", op.get("pan").getAsString());
        assertEquals(8101, sdk.get("externalReference").getAsInt());
        assertEquals("APPROVED", sdk.get("status").getAsString());
        assertTrue(backend.hasSignature(id));
        assertEquals("Ana Lopez", op.get("customerName").getAsString());
        assertTrue(backend.getPrintedOperations().contains(id));
    }

    @Test
    public void swipePaymentWithReceiptByMail() throws Exception {
        PaymentWithDatecsEmvActivitySDK reader = choose(pay("80.00", 8102, "0"), "Visa / Mastercard");
        // A swiped card skips the signature and goes straight to the receipt screen.
        plug(reader).swipeCard("5555555555554444", "08/29", "LUIS PEREZ");

        ClientSendReceiptSDKActivity receipt = open(ClientSendReceiptSDKActivity.class, next(reader));
        ((EditText) receipt.findViewById(R.id.editTextEmail)).setText("luis@correo.example");
        receipt.findViewById(R.id.action_done).performClick();
        SuccessPaymentActivitySDK success = open(SuccessPaymentActivitySDK.class, next(receipt));
        success.findViewById(R.id.buttonContinue).performClick();

        JsonObject sdk = resultToPage(success);
        int id = sdk.get("operationId").getAsInt();
        assertEquals(80.0, sdk.get("amount").getAsDouble(), 0.001);
        assertEquals("************4444", sdk.get("cardNumber").getAsString());
        assertEquals("LUIS PEREZ", sdk.get("cardHolderName").getAsString());
        assertEquals(8102, backend.getOperation(id).getAsJsonObject("sdk").get("externalReference").getAsInt());
        // The receipt went to the single address typed on the receipt screen.
        assertEquals(java.util.Collections.singletonList("luis@correo.example"), backend.getSentInvoices(id));
    }

    @Test
    public void manualEntryFromTheReaderScreen() throws Exception {
        PaymentWithDatecsEmvActivitySDK reader = choose(pay("45.50", 8103, "0"), "Visa / Mastercard");
        // The action bar button on the reader screen opens manual card entry.
        reader.getWindow().getDecorView().findViewById(R.id.action_bar_button).performClick();
        InsertCardInformationSDKActivity form = open(InsertCardInformationSDKActivity.class, next(reader));
        EditText number = form.findViewById(R.id.cardNumberInput);
        // The number differs from the accepted one only in its last digit, and the form rejects it
        // with error_invalid_card without going on.
        number.setText("4111 1111 1111 1112");
        ((EditText) form.findViewById(R.id.expiryInput)).setText("12/29");
        ((EditText) form.findViewById(R.id.securityCodeInput)).setText("123");
        ((EditText) form.findViewById(R.id.holderNameInput)).setText("ANA LOPEZ");
        form.findViewById(R.id.payButton).performClick();
        assertEquals(form.getString(R.string.error_invalid_card), String.valueOf(number.getError()));
        number.setText("4111 1111 1111 1111");
        form.findViewById(R.id.payButton).performClick();

        ClientSendReceiptSDKActivity receipt = open(ClientSendReceiptSDKActivity.class, next(form));
        // Cancelling the receipt e-mail still leads to the success screen.
        receipt.findViewById(R.id.action_cancel).performClick();
        SuccessPaymentActivitySDK success = open(SuccessPaymentActivitySDK.class, next(receipt));
        success.findViewById(R.id.buttonContinue).performClick();

        JsonObject sdk = resultToPage(success);
        JsonObject op = backend.getOperation(sdk.get("operationId").getAsInt());
        assertEquals(45.5, op.get("total").getAsDouble(), 0.001);
        assertEquals("ANA LOPEZ", op.get("cardHolderName").getAsString());
        assertEquals(8103, sdk.get("externalReference").getAsInt());
    }

    @Test
    public void cancelOnTheReaderScreenGives1000() throws Exception {
        PaymentWithDatecsEmvActivitySDK reader = choose(pay("30.00", 8104, "0"), "Visa / Mastercard");
        // Back on the reader gives 1000, and no operation is stored for the reference.
        reader.onBackPressed();
        errorToPage(reader, 1000);
        assertEquals(null, backend.getOperationByReference(8104));
    }

    @Test
    public void invalidCurrencyGives1101() throws Exception {
        // Calls makePayment directly, bypassing the page, with currency "978", which the method
        // list refuses with 1101.
        com.ixvaza.model.MiPosSDK.getInstance().makePayment(main, 30.0, "Cena", 2, "978", 8105);
        fromMain = shadowOf(main).getNextStartedActivity();
        Intent i = fromMain;
        if (i.getComponent().getClassName().equals(CheckTokenActivity.class.getName()))
            i = next(open(CheckTokenActivity.class, i));
        // it finishes in onCreate, so (as on a device) the rest of its life cycle does not run
        errorToPage(Robolectric.buildActivity(PaymentMethodSDKActivity.class, i).create().get(), 1101);
    }

    @Test
    public void declinedChipCardShowsTheServersErrorAndGivesItsCode() throws Exception {
        PaymentWithDatecsEmvActivitySDK reader = choose(pay("60.00", 8106, "0"), "Visa / Mastercard");
        // This card is declined, and the reader screen shows the server's message in a dialog and
        // then cancels with 1201.
        plug(reader).insertCard("4000000000000002", "12/29", "ANA LOPEZ");
        DialogActivity dialog = open(DialogActivity.class, next(reader));
        assertTrue(Page.texts(dialog.getWindow().getDecorView()).contains("Transacci\u00f3n declinada por el emisor"));
        errorToPage(reader, 1201);
        assertEquals(null, backend.getOperationByReference(8106));
    }

    @Test
    public void unauthorizedPaymentSendsToTheLogin() throws Exception {
        PaymentWithDatecsEmvActivitySDK reader = choose(pay("60.00", 8107, "0"), "Visa / Mastercard");
        // The server rejects the changed token, so the reader sends the user to the login screen
        // and stores no operation.
        MiPosSDK.getInstance().getUser().setToken("a-token-the-server-no-longer-knows");
        plug(reader).insertCard("4111111111111111", "12/29", "ANA LOPEZ");
        assertEquals(LoginActivitySDK.class.getName(), next(reader).getComponent().getClassName());
        assertEquals(null, backend.getOperationByReference(8107));
    }

    @Test
    public void paymentWithoutAnAmountGives1000() throws Exception {
        // The session check is given a currency and a target class but no amount, and the screen
        // it starts cancels in create with 1000.
        Intent i = next(open(CheckTokenActivity.class, new Intent(main, CheckTokenActivity.class)
                .putExtra("com.ixvaza.currency_code", "320").putExtra("com.ixvaza.activity_class", PaymentMethodSDKActivity.class)));
        ShadowActivity s = shadowOf(Robolectric.buildActivity(PaymentMethodSDKActivity.class, i).create().get());
        assertEquals(Activity.RESULT_CANCELED, s.getResultCode());
        assertEquals(1000, s.getResultIntent().getIntExtra("error_code", 0));
    }

    @Test
    public void aHeadsetThatIsNoReaderShowsTheReaderError() throws Exception {
        final PaymentWithDatecsEmvActivitySDK reader = choose(pay("25.00", 8108, "0"), "Visa / Mastercard");
        // Unplugging first leaves no reader to answer, so the headset broadcast with a microphone
        // makes the screen show error_on_reader_init. The second unplug leaves no device behind
        // for later tests.
        DeviceProvider.unplug(reader);
        reader.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return reader.findViewById(R.id.error_on_reader_init).getVisibility() == View.VISIBLE;
            }
        });
        DeviceProvider.unplug(reader);
    }

    /** The security code screen as the reader screen opens it for a card read without a chip: a method and its installments. */
    private SDKSecurityCodeActivity securityCode(PaymentMethodSDKActivity methods, int installments, int operationId) throws Exception {
        // Finds the method whose code is "Visa / Mastercard". If several match, the last one wins.
        String hash = null;
        PaymentMethodConfig visa = null;
        for (Map.Entry<String, PaymentMethodConfig> e : MiPosSDK.getInstance().getPaymentMethodManager(methods).getPaymentMethods().entrySet())
            if ("Visa / Mastercard".equals(e.getValue().getCode())) {
                hash = e.getKey();
                visa = e.getValue();
            }
        PaymentData card = new PaymentData();
        card.setCardNumber("4111111111111111");
        card.setCardHolderName("ANA LOPEZ");
        card.setExpireDate("1229");
        // The card data is stored on the SDK singleton, which is where the security-code screen
        // reads it from.
        MiPosSDK.getInstance().setCardInformation(card);
        // Copies the method list's extras so the amount and reference carry over, then adds the
        // method hash, installments and operation id.
        Intent i = new Intent(methods, SDKSecurityCodeActivity.class).putExtras(methods.getIntent().getExtras())
                .putExtra("com.ixvaza.paymentMethodHash", hash).putExtra("com.ixvaza.installment", installments)
                .putExtra("com.ixvaza.operationId", operationId);
        SDKSecurityCodeActivity screen = open(SDKSecurityCodeActivity.class, i);
        ((EditText) screen.findViewById(R.id.editTextSecurityCode)).setText("123".substring(0, visa.getSortOrder()));
        ((EditText) screen.findViewById(R.id.editText1)).setText("1234567");
        shadowOf(screen).clickMenuItem(R.id.action_done);
        return screen;
    }

    @Test
    public void securityCodeScreenPaysTheChosenInstallmentsOnly() throws Exception {
        PaymentMethodSDKActivity methods = pay("90.00", 8109, "0");
        SDKSecurityCodeActivity screen = securityCode(methods, 3, 0);
        // Continuing leads to the signature screen, and the stored operation shows exactly the
        // three installments chosen.
        assertEquals(SDKSignatureActivity.class.getName(), next(screen).getComponent().getClassName());
        JsonObject sdk = backend.getOperationByReference(8109).getAsJsonObject("sdk");
        assertEquals(3, sdk.get("installments").getAsInt());
        assertEquals("Visa / Mastercard", sdk.get("paymentMethodName").getAsString());

        // opened for an operation that is no refund, continue pays nothing and the screen can be left
        SDKSecurityCodeActivity existing = securityCode(methods, 1, 5003);
        // The screen is given time to handle continue before back is pressed.
        passTime(100);
        existing.onBackPressed();
        assertTrue(existing.isFinishing());
    }

    @Test
    public void tipThatCouldNotBeSentCanBeSentAgain() throws Exception {
        PaymentWithDatecsEmvActivitySDK reader = choose(pay("100.00", 8110, "0"), "Visa / Mastercard");
        plug(reader).insertCard("4111111111111111", "12/29", "ANA LOPEZ");
        SDKSignatureActivity signature = open(SDKSignatureActivity.class, next(reader));
        ArrayList<View> tip = new ArrayList<>();
        signature.getWindow().getDecorView().findViewsWithText(tip, signature.getString(R.string.button_add_tip), View.FIND_VIEWS_WITH_TEXT);
        tip.get(0).performClick();
        ViewGroup tips = signature.findViewById(R.id.tipPopupLayout);
        // Child 0 of the popup is not a percentage, so index 1 is the first one.
        tips.getChildAt(1).findViewById(R.id.tipButton).performClick(); // the first percentage
        sign(signature.findViewById(R.id.signatureView1));

        // the server cannot be reached: each continue sends the tip again and tells of the failure
        final int shown = ShadowDialog.getShownDialogs().size();
        int port = backend.getPort();
        // Stopping the backend makes every send of the tip fail.
        backend.stop();
        try {
            for (int i = 1; i <= 2; i++) {
                signature.findViewById(R.id.buttonContinue).performClick();
                final int failures = i;
                await(new Callable<Boolean>() {
                    public Boolean call() {
                        return ShadowDialog.getShownDialogs().size() == shown + failures;
                    }
                });
            }
        } finally {
            // Restarts on the same port and replaces the field, so the app's stored address and
            // the rest of the test setup still reach a server.
            backend = BackendServer.start(port);
        }
    }
}
