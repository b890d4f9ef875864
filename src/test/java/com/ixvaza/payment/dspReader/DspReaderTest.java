/*
 * Exercises card sales and refunds on the Bluetooth reader served by QPOSService, which the tests
 * steer directly by presenting cards, raising errors or resetting it. Each test starts from
 * MiPosSDK on MainActivity and opens every screen the previous one starts. It then reads the
 * caller's result from the last screen. Screens built by open are recorded in the shared opened
 * map so leave can destroy a finished reader screen through its controller. leave also pauses
 * frames, after which layout has to be done by hand, as sign does. sale stops at the reader screen
 * once it shows its card prompt, and toResult carries a reader screen on, through signature or an
 * e-mailed receipt, to the result.
 */
package com.ixvaza.payment.dspReader;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gardazo.xpos.QPOSService;
import com.gardazo.xpos.QPOSService.Card;
import com.gardazo.xpos.QPOSService.CardMode;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvaza.dialogs.TaxDialogActivity;
import com.ixvaza.login.CheckTokenActivity;
import com.ixvaza.model.MiPosSDK;
import com.ixvaza.mpossdk.R;
import com.ixvaza.buyers.ClientSendReceiptSDKActivity;
import com.ixvaza.buyers.CreateBuyerActivitySDK;
import com.ixvaza.dialogs.DialogActivity;
import com.ixvaza.dialogs.DialogCheckPINActivity;
import com.ixvaza.payment.PaymentMethodSDKActivity;
import com.ixvaza.payment.SDKAskAmountActivity;
import com.ixvaza.payment.SDKSignatureActivity;
import com.ixvaza.payment.SuccessPaymentActivitySDK;
import com.ixvaza.payment.dspReader.activities.SDKRefundWithDSPReaderActivity;
import com.ixvaza.payment.dspReader.activities.dialogs.ContactlessWaitDialog;
import com.ixvaza.payment.datecsDrdReader.PaymentWithDatecsEmvActivitySDK;
import com.ixvaza.payment.dspReader.activities.SDKPaymentWithDSPReaderActivity;
import com.ixvaza.sdkexamplecredomatic.MainActivity;
import com.ixvaza.testsupport.BackendTest;
import com.ixvaza.testsupport.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Sales and refunds with the QPOS ("gardazo") Bluetooth reader, from MiPosSDK to the caller's result. */
@RunWith(RobolectricTestRunner.class)
public class DspReaderTest extends BackendTest {
    /**
     * Controller of each screen built by open, keyed by its activity, so leave can drive that
     * screen's lifecycle; static, and cleared before each test.
     */
    private static final Map<Activity, ActivityController<?>> opened = new HashMap<>();
    private MainActivity main;

    @Before
    public void openApp() {
        // The reader service is static, so cards and errors left by an earlier test are cleared
        // here.
        QPOSService.reset();
        opened.clear();
        // Permissions, an enabled adapter and one bonded device named "QPOS mini" are set before
        // the app starts, so the reader is already paired when the screens look for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:1B:2C:3D:4E:5F");
        shadowOf(reader).setName("QPOS mini");
        shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
        Page.setUserPreferences(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/pos");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static <T> T await(Callable<T> value) throws Exception {
        // Up to 300 rounds of 100 ms, about 30 simulated seconds. Unlike the refund tests, the
        // value is checked before the clock moves, so a condition already true returns without
        // advancing time.
        for (int i = 0; i < 300; i++) {
            T v = value.call();
            // A Boolean condition ends the wait only when true; any other non-null value ends it
            // at once.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        fail("timed out");
        return null;
    }

    private static Intent next(final Activity a) throws Exception {
        return await(new Callable<Intent>() {
            public Intent call() {
                // Each started intent is removed as it is returned, so a start is handed out once.
                return shadowOf(a).getNextStartedActivity();
            }
        });
    }

    /** Opens the screen the intent names; every screen after the first hands the caller's result on. */
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        // Screens opened here must carry FLAG_ACTIVITY_FORWARD_RESULT, so the result they set
        // reaches the screen that started the flow. Screens without it, such as the payment method
        // screen and the dialogs, are built directly with Robolectric.
        assertTrue(c.getSimpleName(), (i.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        ActivityController<T> controller = Robolectric.buildActivity(c, i).setup();
        // Recorded so leave can later pause, stop and destroy this screen.
        opened.put(controller.get(), controller);
        return controller.get();
    }

    private static ShadowActivity finished(final Activity a) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        return shadowOf(a);
    }

    private static JsonObject sdkResponse(Activity last) throws Exception {
        ShadowActivity s = finished(last);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        return JsonParser.parseString(s.getResultIntent().getStringExtra("com.ixvaza.sdk_response")).getAsJsonObject();
    }

    /** makePayment from the app, 12% tax, "Visa / Mastercard"; on the Datecs screen the sheet switches to the QPOS reader. */
    private SDKPaymentWithDSPReaderActivity sale(double amount, int reference) throws Exception {
        // The description "Cena", 7 and currency "320" are passed as they stand; the reference is
        // what later finds the sale on the backend.
        MiPosSDK.getInstance().makePayment(main, amount, "Cena", 7, "320", reference);
        Intent i = shadowOf(main).getNextStartedActivity();
        // With no valid session the token check comes first, and the method screen is what it
        // starts next.
        if (i.getComponent().getClassName().equals(CheckTokenActivity.class.getName()))
            i = next(Robolectric.buildActivity(CheckTokenActivity.class, i).setup().get());
        final PaymentMethodSDKActivity methods = Robolectric.buildActivity(PaymentMethodSDKActivity.class, i).setup().get();
        // The method screen first starts the tax dialog, and its result has to be handed back
        // before the card methods are listed.
        TaxDialogActivity tax = Robolectric.buildActivity(TaxDialogActivity.class, next(methods)).setup().get();
        ((EditText) tax.findViewById(R.id.editTextPercentage)).setText("1200");
        tax.findViewById(R.id.buttonAccept).performClick();
        // Results are routed by hand against the dialog's starting intent, since Robolectric does
        // not link screens built apart.
        shadowOf(methods).receiveResult(tax.getIntent(), finished(tax).getResultCode(), shadowOf(tax).getResultIntent());
        final ViewGroup rows = methods.findViewById(R.id.cardLayout);
        // Card rows are added only after the tax result arrives, so the loop below waits for at
        // least one.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getChildCount() > 0;
            }
        });
        // Every row labelled "Visa / Mastercard" is clicked, and that click starts the first card
        // screen.
        for (int r = 0; r < rows.getChildCount(); r++)
            if (((TextView) rows.getChildAt(r).findViewById(R.id.textView)).getText().toString().equals("Visa / Mastercard"))
                rows.getChildAt(r).findViewById(R.id.dealItemLayout).performClick();
        PaymentWithDatecsEmvActivitySDK datecs = open(PaymentWithDatecsEmvActivitySDK.class, next(methods));
        // Opening the selector fills readers_list; its rows are built through the adapter, and the
        // one whose text matches the reader's string resource is clicked.
        datecs.findViewById(R.id.readerSelectorButton).performClick();
        ListView readers = datecs.findViewById(R.id.readers_list);
        for (int r = 0; r < readers.getAdapter().getCount(); r++) {
            View row = readers.getAdapter().getView(r, null, readers);
            if (((TextView) row.findViewById(R.id.item)).getText().toString().equals(datecs.getString(R.string.gardazo)))
                row.performClick();
        }
        // The start of the Bluetooth reader screen is read before the first card screen is torn
        // down.
        Intent toDsp = next(datecs);
        leave(datecs);
        SDKPaymentWithDSPReaderActivity dsp = open(SDKPaymentWithDSPReaderActivity.class, toDsp);
        final TextView message = dsp.findViewById(R.id.dspMessage);
        final String prompt = dsp.getString(R.string.dsp_present_card);
        // The card may be presented only once the screen shows its prompt, which is when it is
        // waiting for a card.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return prompt.equals(message.getText().toString());
            }
        });
        return dsp;
    }

    /** The finished screen goes away as Android destroys it; from here on frames stay paused, else its card
     *  animations keep the looper busy for ever. */
    private static void leave(Activity reader) throws Exception {
        // Waits until the screen is finishing, then drives pause, stop and destroy through its
        // recorded controller; a screen not built by open has no entry here.
        finished(reader);
        opened.get(reader).pause().stop().destroy();
        // The pause is global and stays on for the rest of the test.
        ShadowChoreographer.setPaused(true);
    }

    private static void sign(final View pad) throws Exception {
        View root = pad.getRootView(); // no frames, so no layout pass: lay the screen out by hand
        // An exact 480 by 800 px gives the pad a size before any touch, and the stroke stays
        // inside it: x reaches 145 and y 85.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // One stroke of six events sharing a down time: DOWN, four MOVEs, UP, 30 ms apart.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 6; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 20 + i * 25, 40 + i * 9, 0));
    }

    /** Signature (with no buyer) then the success screen, or the receipt by e-mail: the caller's result. */
    private JsonObject toResult(Activity reader) throws Exception {
        // The reader screen's next start decides the path, and it is read before leave destroys
        // the screen.
        Intent i = next(reader);
        leave(reader);
        // Any screen other than signature is taken as the receipt screen, and open asserts that it
        // is.
        if (!i.getComponent().getClassName().equals(SDKSignatureActivity.class.getName())) {
            ClientSendReceiptSDKActivity receipt = open(ClientSendReceiptSDKActivity.class, i);
            ((EditText) receipt.findViewById(R.id.editTextEmail)).setText("luis@correo.example");
            // Done with an e-mail entered makes the receipt screen the one that finishes with the
            // caller's result.
            receipt.findViewById(R.id.action_done).performClick();
            return sdkResponse(receipt);
        }
        SDKSignatureActivity signature = open(SDKSignatureActivity.class, i);
        sign(signature.findViewById(R.id.signatureView1));
        signature.findViewById(R.id.buttonContinue).performClick();
        CreateBuyerActivitySDK buyer = open(CreateBuyerActivitySDK.class, next(signature));
        // Cancel skips creating a buyer and goes on to the success screen.
        buyer.findViewById(R.id.action_cancel).performClick();
        SuccessPaymentActivitySDK success = open(SuccessPaymentActivitySDK.class, next(buyer));
        success.findViewById(R.id.buttonContinue).performClick();
        return sdkResponse(success);
    }

    @Test
    public void swipeSaleThroughTheReaderSheetIsSigned() throws Exception {
        SDKPaymentWithDSPReaderActivity dsp = sale(150.0, 8601);
        QPOSService.presentCard(new Card(CardMode.SWIPE, "5555555555554444", "LUIS PEREZ", "2908", null));
        JsonObject sdk = toResult(dsp);
        int id = sdk.get("operationId").getAsInt();
        assertEquals("APPROVED", sdk.get("status").getAsString());
        // The sale is found on the backend by the reference passed to makePayment, and must be the
        // operation the result names.
        JsonObject op = backend.getOperationByReference(8601);
        assertEquals(id, op.get("id").getAsInt());
        // The backend total is checked against the amount in the result.
        assertEquals(sdk.get("amount").getAsDouble(), op.get("total").getAsDouble(), 0.001);
        // The backend keeps only the last four digits, the rest masked.
        assertEquals("************4444", op.get("pan").getAsString());
        assertTrue(backend.hasSignature(id));
    }

    @Test
    public void chipSaleWithPinGetsAReceipt() throws Exception {
        SDKPaymentWithDSPReaderActivity dsp = sale(50.0, 8602);
        // A chip card carrying a PIN leads the reader screen to the receipt path in toResult, so
        // the receipt goes to the address typed there.
        QPOSService.presentCard(new Card(CardMode.CHIP, "4111111111111111", "ANA LOPEZ", "2912", "1234"));
        JsonObject sdk = toResult(dsp);
        int id = sdk.get("operationId").getAsInt();
        JsonObject op = backend.getOperation(id);
        assertEquals(sdk.get("amount").getAsDouble(), op.get("total").getAsDouble(), 0.001);
        assertEquals("************1111", op.get("pan").getAsString());
        assertTrue(backend.getSentInvoices(id).contains("luis@correo.example"));
    }

    @Test
    public void contactlessCardIsAskedForWithTheTapScreen() throws Exception {
        final SDKPaymentWithDSPReaderActivity dsp = sale(40.0, 8603);
        QPOSService.presentCard(new Card(CardMode.TAP, "5105105105105100", "EVA RUIZ", "2810", null));
        // A tapped card makes the screen add a ContactlessWaitDialog under the tag "contactless",
        // and the wait returns it once found.
        ContactlessWaitDialog tap = (ContactlessWaitDialog) await(new Callable<Object>() {
            public Object call() {
                return dsp.getSupportFragmentManager().findFragmentByTag("contactless");
            }
        });
        assertTrue(tap.isAdded());
        JsonObject sdk = toResult(dsp);
        // Once the result is in, the dialog is being removed or is already gone.
        assertTrue(tap.isRemoving() || !tap.isAdded());
        assertEquals("************5100", backend.getOperation(sdk.get("operationId").getAsInt()).get("pan").getAsString());
    }

    @Test
    public void tapScreenShownAgainAfterARotationCanBeClosed() throws Exception {
        final SDKPaymentWithDSPReaderActivity dsp = sale(40.0, 8606);
        QPOSService.presentCard(new Card(CardMode.TAP, "5105105105105100", "EVA RUIZ", "2810", null));
        await(new Callable<Object>() {
            public Object call() {
                return dsp.getSupportFragmentManager().findFragmentByTag("contactless");
            }
        });
        Bundle state = new Bundle();
        // Saving state and then destroying the screen stands for a rotation; the dialog's fragment
        // is part of the saved state.
        opened.get(dsp).pause().saveInstanceState(state).stop().destroy();
        QPOSService.reset(); // the card is not held over the reader any more
        // Rebuilt from the same intent and saved state; this screen is not in opened, so leave
        // cannot be used on it.
        SDKPaymentWithDSPReaderActivity rotated = Robolectric.buildActivity(SDKPaymentWithDSPReaderActivity.class, dsp.getIntent()).setup(state).get();
        ContactlessWaitDialog tap = (ContactlessWaitDialog) rotated.getSupportFragmentManager().findFragmentByTag("contactless");
        assertTrue(tap.getDialog().isShowing());
        Toolbar bar = tap.getView().findViewById(R.id.toolbar);
        // Every ImageButton child of the dialog's toolbar is clicked.
        for (int c = 0; c < bar.getChildCount(); c++)
            if (bar.getChildAt(c) instanceof ImageButton)
                bar.getChildAt(c).performClick(); // the screen's close button
        // idle runs the posted dismissal without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tap.getDialog().isShowing());
    }

    @Test
    public void declinedChipCardShowsTheDenialAndBackCancels() throws Exception {
        SDKPaymentWithDSPReaderActivity dsp = sale(30.0, 8604);
        QPOSService.presentCard(new Card(CardMode.CHIP, "4000000000000002", "JUAN DIAZ", "2907", null));
        // The decline is shown in a DialogActivity started by the reader screen; it is built
        // directly, so the forward-result flag is not asserted for it.
        DialogActivity denial = Robolectric.buildActivity(DialogActivity.class, next(dsp)).setup().get();
        assertTrue(Page.texts(denial.getWindow().getDecorView()).contains(dsp.getString(R.string.dsp_declined_title)));
        // A declined card leaves no operation under its reference.
        assertNull(backend.getOperationByReference(8604));
        // Back on the reader screen, not on the dialog, cancels the flow with 1000.
        dsp.onBackPressed();
        ShadowActivity s = finished(dsp);
        assertEquals(Activity.RESULT_CANCELED, s.getResultCode());
        assertEquals(1000, s.getResultIntent().getIntExtra("error_code", 0));
    }

    @Test
    public void readerTimeoutWaitsForTheCardAgain() throws Exception {
        final SDKPaymentWithDSPReaderActivity dsp = sale(20.0, 8605);
        QPOSService.raiseError(QPOSService.Error.TIMEOUT); // the reader ends the trade: the screen starts a new one
        // The swipe is queued after the error; an approved result shows the screen waited for a
        // card again instead of ending the sale.
        QPOSService.presentCard(new Card(CardMode.SWIPE, "5555555555554444", "LUIS PEREZ", "2908", null));
        JsonObject sdk = toResult(dsp);
        assertEquals("APPROVED", backend.getOperation(sdk.get("operationId").getAsInt()).getAsJsonObject("sdk").get("status").getAsString());
    }

    @Test
    public void refundOfAClosedBatchSaleByCard() throws Exception {
        // Saving the reader name first makes the refund go straight to the Bluetooth refund screen
        // after the PIN, with no reader selector.
        MiPosSDK.getInstance().saveAndSetBoughtReaderName("gardazo", main);
        MiPosSDK.getInstance().makeRefund(main, 3, true, 5002);
        Intent i = shadowOf(main).getNextStartedActivity();
        if (i.getComponent().getClassName().equals(CheckTokenActivity.class.getName()))
            i = next(Robolectric.buildActivity(CheckTokenActivity.class, i).setup().get());
        final SDKAskAmountActivity ask = Robolectric.buildActivity(SDKAskAmountActivity.class, i).setup().get();
        // The button turns enabled once the screen has loaded operation 5002, so the amount is
        // typed only after that.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ask.findViewById(R.id.actionButton).isEnabled();
            }
        });
        ((EditText) ask.findViewById(R.id.amountInput)).setText("30.00");
        ask.findViewById(R.id.actionButton).performClick();
        DialogCheckPINActivity pin = Robolectric.buildActivity(DialogCheckPINActivity.class, next(ask)).setup().get();
        ((EditText) pin.findViewById(R.id.editText)).setText("1234");
        pin.findViewById(R.id.buttonAccept).performClick();
        // The PIN dialog's result is routed back to the amount screen against its starting intent.
        shadowOf(ask).receiveResult(pin.getIntent(), finished(pin).getResultCode(), shadowOf(pin).getResultIntent());
        // Unlike the amount and PIN screens, the refund screen is opened through open, so it must
        // forward its result and can later be left.
        SDKRefundWithDSPReaderActivity dsp = open(SDKRefundWithDSPReaderActivity.class, next(ask));
        QPOSService.presentCard(new Card(CardMode.SWIPE, "5555555555554444", "LUIS PEREZ", "2908", null));
        JsonObject sdk = toResult(dsp);
        assertEquals(5002, sdk.get("refundedOperationId").getAsInt());
        assertEquals(30.0, sdk.get("amount").getAsDouble(), 0.001);
        JsonObject sale = backend.getOperation(5002).getAsJsonObject("sdk");
        assertEquals("PARTIALLY_REFUNDED", sale.get("status").getAsString());
        // The refund went through the signature path, so the new refund operation has a stored
        // signature.
        assertTrue(backend.hasSignature(sdk.get("operationId").getAsInt()));
    }
}
