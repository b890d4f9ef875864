package com.ixvaza.payment.dspReader;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardazo.xpos.QPOSService;
import com.gardazo.xpos.QPOSService.Card;
import com.gardazo.xpos.QPOSService.CardMode;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvaza.backend.BackendServer;
import com.ixvaza.dialogs.TaxDialogActivity;
import com.ixvaza.login.CheckTokenActivity;
import com.ixvaza.model.MiPosSDK;
import com.ixvaza.mpossdk.R;
import com.ixvaza.payment.PaymentMethodSDKActivity;
import com.ixvaza.payment.datecsDrdReader.PaymentWithDatecsEmvActivitySDK;
import com.ixvaza.payment.dspReader.activities.SDKPaymentWithDSPReaderActivity;
import com.ixvaza.sdkexamplecredomatic.MainActivity;
import com.ixvaza.testsupport.Page;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Sales and refunds with the QPOS ("gardazo") Bluetooth reader, from MiPosSDK to the caller's result. */
@RunWith(RobolectricTestRunner.class)
public class DspReaderTest {
    private static BackendServer backend;
    private MainActivity main;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Page.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void openApp() {
        QPOSService.reset();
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
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(20);
        }
        fail("timed out");
        return null;
    }

    private static Intent next(final Activity a) throws Exception {
        return await(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(a).getNextStartedActivity();
            }
        });
    }

    /** Opens the screen the intent names; every screen after the first hands the caller's result on. */
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        assertTrue(c.getSimpleName(), (i.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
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

    private static JsonObject sdkResponse(Activity last) throws Exception {
        ShadowActivity s = finished(last);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        return JsonParser.parseString(s.getResultIntent().getStringExtra("com.ixvaza.sdk_response")).getAsJsonObject();
    }

    /** makePayment from the app, no tax, "Visa / Mastercard"; on the Datecs screen the sheet switches to the QPOS reader. */
    private SDKPaymentWithDSPReaderActivity sale(double amount, int reference) throws Exception {
        MiPosSDK.getInstance().makePayment(main, amount, "Cena", 7, "320", reference);
        Intent i = shadowOf(main).getNextStartedActivity();
        if (i.getComponent().getClassName().equals(CheckTokenActivity.class.getName()))
            i = next(Robolectric.buildActivity(CheckTokenActivity.class, i).setup().get());
        final PaymentMethodSDKActivity methods = Robolectric.buildActivity(PaymentMethodSDKActivity.class, i).setup().get();
        TaxDialogActivity tax = Robolectric.buildActivity(TaxDialogActivity.class, next(methods)).setup().get();
        ((EditText) tax.findViewById(R.id.editTextPercentage)).setText("12");
        tax.findViewById(R.id.buttonAccept).performClick();
        shadowOf(methods).receiveResult(tax.getIntent(), finished(tax).getResultCode(), shadowOf(tax).getResultIntent());
        final ViewGroup rows = methods.findViewById(R.id.cardLayout);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getChildCount() > 0;
            }
        });
        for (int r = 0; r < rows.getChildCount(); r++)
            if (((TextView) rows.getChildAt(r).findViewById(R.id.textView)).getText().toString().equals("Visa / Mastercard"))
                rows.getChildAt(r).findViewById(R.id.dealItemLayout).performClick();
        PaymentWithDatecsEmvActivitySDK datecs = open(PaymentWithDatecsEmvActivitySDK.class, next(methods));
        datecs.findViewById(R.id.readerSelectorButton).performClick();
        ListView readers = datecs.findViewById(R.id.readers_list);
        for (int r = 0; r < readers.getAdapter().getCount(); r++) {
            View row = readers.getAdapter().getView(r, null, readers);
            if (((TextView) row.findViewById(R.id.item)).getText().toString().equals(datecs.getString(R.string.gardazo)))
                row.performClick();
        }
        ShadowChoreographer.setPaused(true); // the reader screen's card animations never settle otherwise
        SDKPaymentWithDSPReaderActivity dsp = open(SDKPaymentWithDSPReaderActivity.class, next(datecs));
        assertTrue(datecs.isFinishing());
        final TextView message = dsp.findViewById(R.id.dspMessage);
        final String prompt = dsp.getString(R.string.dsp_present_card);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return prompt.equals(message.getText().toString());
            }
        });
        return dsp;
    }

    private static void sign(final View pad) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return pad.getWidth() > 0;
            }
        });
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 6; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 20 + i * 25, 40 + i * 9, 0));
    }

    @Test
    public void swipeSaleThroughTheReaderSheetIsSigned() throws Exception {
        SDKPaymentWithDSPReaderActivity dsp = sale(150.0, 8601);
        QPOSService.presentCard(new Card(CardMode.SWIPE, "5555555555554444", "LUIS PEREZ", "2908", null));
        Intent toSign = next(dsp);
        ShadowChoreographer.setPaused(false);
        com.ixvaza.payment.SDKSignatureActivity signature = open(com.ixvaza.payment.SDKSignatureActivity.class, toSign);
        sign(signature.findViewById(R.id.signatureView1));
        signature.findViewById(R.id.buttonContinue).performClick();
        Intent i = next(signature);
        System.out.println("NEXT " + i);
    }
}
