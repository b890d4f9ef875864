/*
 * Both tests start a payment from the example app's MainActivity, catch the CheckTokenActivity
 * intent it starts, run that activity until it finishes and then check where it went. The @Before
 * step points the stored preferences at a local endpoint before the activity is created.
 */
package com.ixvaza.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixvaza.model.MiPosSDK;
import com.ixvaza.payment.PaymentMethodSDKActivity;
import com.ixvaza.sdkexamplecredomatic.MainActivity;
import com.ixvaza.testsupport.BackendTest;
import com.ixvaza.testsupport.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** makePayment without a session goes through CheckTokenActivity, which validates the stored token. */
@RunWith(RobolectricTestRunner.class)
public class CheckTokenActivityTest extends BackendTest {
    private MainActivity main;

    @Before
    public void openApp() {
        Page.setUserPreferences(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/pos");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts a payment from the app and runs the CheckTokenActivity it opens until it finishes. */
    private CheckTokenActivity checkTokenForPayment() throws InterruptedException {
        MiPosSDK.getInstance().makePayment(main, 125.5, "Almuerzo", 2, "320", 7100);
        Intent check = shadowOf(main).getNextStartedActivity();
        assertEquals(CheckTokenActivity.class.getName(), check.getComponent().getClassName());
        CheckTokenActivity a = Robolectric.buildActivity(CheckTokenActivity.class, check).setup().get();
        // Idles the main looper and sleeps, at most 200 times or about 10 seconds, so the token
        // request can complete and post its outcome.
        for (int i = 0; i < 200 && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(a.isFinishing());
        return a;
    }

    @Test
    public void validTokenForwardsToTheTargetWithAllExtras() throws Exception {
        CheckTokenActivity a = checkTokenForPayment();
        // A valid token must start the payment screen with the amount, currency, description and
        // reference number carried over.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PaymentMethodSDKActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(125.5, next.getDoubleExtra("com.ixvaza.sdk_amount", 0), 0.001);
        assertEquals("320", next.getStringExtra("com.ixvaza.currency_code"));
        assertEquals("Almuerzo", next.getStringExtra("com.ixvaza.sdk_description"));
        assertEquals(7100, next.getIntExtra("com.ixvaza.sdk_external_reference_number", 0));
        // FORWARD_RESULT sends the payment screen's result back to MainActivity instead of to this
        // finishing activity.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        // The token check is also expected to store the user it loaded in the SDK singleton.
        assertEquals(1001, MiPosSDK.getInstance().getUser().getId());
    }

    @Test
    public void invalidTokenCancelsWithSessionExpired() throws Exception {
        // Set before makePayment, so the check sends this token instead of the stored one.
        MiPosSDK.getInstance().setUserToken("not-a-valid-token");
        CheckTokenActivity a = checkTokenForPayment();
        // An invalid token starts nothing and finishes canceled, with an error code and message in
        // the result.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(1003, shadowOf(a).getResultIntent().getIntExtra("error_code", 0));
        assertEquals("Session expired", shadowOf(a).getResultIntent().getStringExtra("error_message"));
    }
}
