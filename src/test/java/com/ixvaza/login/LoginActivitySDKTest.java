/*
 * Robolectric tests for the e-mail and password form of LoginActivitySDK. The helper open builds
 * and fully sets up the activity from an intent, enter fills both fields and taps the login
 * button, and await idles the main looper until the screen starts another activity or finishes.
 * The tests cover the local field checks that send nothing, a server rejection shown through
 * DialogActivity, a successful login that fills SessionManager and then either returns RESULT_OK
 * or forwards to a target screen, and a back press that cancels with error code 1000.
 */
package com.ixvaza.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixvaza.dialogs.DialogActivity;
import com.ixvaza.model.SessionManager;
import com.ixvaza.mpossdk.R;
import com.ixvaza.payment.SDKAskAmountActivity;
import com.ixvaza.testsupport.BackendTest;
import com.ixvaza.testsupport.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** E-mail and password login against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivitySDKTest extends BackendTest {

    /**
     * setup() takes the activity through create, start and resume, so its views and listeners
     * exist before a test touches the fields.
     */
    private static LoginActivitySDK open(Intent intent) {
        return Robolectric.buildActivity(LoginActivitySDK.class, intent).setup().get();
    }

    /**
     * The fields are read directly from the activity. The click runs the screen's validation, and
     * only input that passes it goes on to the login request.
     */
    private static void enter(LoginActivitySDK a, String email, String password) {
        a.emailField.setText(email);
        a.passwordField.setText(password);
        a.loginButton.performClick();
    }

    /** Waits until the activity finishes or starts another one. */
    private static Intent await(Activity a) throws InterruptedException {
        ShadowActivity s = shadowOf(a);
        // The limit is 200 rounds of 50 ms, about ten seconds. Each round idles the main looper
        // first, so callbacks posted there by the network answer get to run. The result is the
        // started intent, or null when the activity finished without starting anything, and
        // callers rely on that null.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = s.getNextStartedActivity();
            if (next != null || a.isFinishing()) return next;
            Thread.sleep(50);
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("no answer");
        return null;
    }

    /**
     * Has no extras and so names no target screen, which makes a successful login simply finish.
     */
    private static Intent plain() {
        return new Intent(RuntimeEnvironment.getApplication(), LoginActivitySDK.class);
    }

    @Test
    public void fieldErrorsAreShownAndNothingIsSent() {
        LoginActivitySDK a = open(plain());
        EditText email = a.emailField, password = a.passwordField;
        // A single click with both fields empty sets an error on each field, so each field is
        // checked on its own rather than stopping at the first failure.
        enter(a, "", "");
        assertEquals(a.getString(R.string.error_login_empty_email), email.getError().toString());
        assertEquals(a.getString(R.string.error_login_empty_password), password.getError().toString());

        // The five-character password fails the password check, and the address gets the e-mail
        // format error.
        enter(a, "a@b.c", "corta");
        assertEquals(a.getString(R.string.error_login_email), email.getError().toString());
        assertEquals(a.getString(R.string.Debes_ingresar_una_contraseña_válida_de_entre_8_y_20_caracteres), password.getError().toString());
        // Idling first lets anything the click posted run, so the null proves that no request led
        // to a new screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivitySDK a = open(plain());
        enter(a, "comercio@demo.example", "Incorrecta99");
        // A rejected login starts DialogActivity with the server's own text in "dialog_text".
        // Building that dialog confirms the text is actually drawn.
        Intent dialog = await(a);
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("La combinación de email y contraseña es incorrecta.", dialog.getStringExtra("dialog_text"));
        assertTrue(Page.texts(Robolectric.buildActivity(DialogActivity.class, dialog).setup().get().getWindow().getDecorView())
                .contains("La combinación de email y contraseña es incorrecta."));
        // A failed login leaves no user in the session.
        assertNull(SessionManager.getInstance().getUser());
    }

    @Test
    public void loginSavesTheSessionThenReturnsOkOrGoesToTheTarget() throws Exception {
        LoginActivitySDK a = open(plain());
        enter(a, "comercio@demo.example", "Demo12345");
        // null here means the activity finished without starting a screen, which is the no-target
        // path.
        assertNull(await(a));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The session now holds merchant 1001 and the settings that came with the login.
        assertEquals(1001, SessionManager.getInstance().getUser().getId());
        assertTrue(SessionManager.getInstance().getSetting() != null);

        Intent withTarget = LoginActivitySDK.createIntent(SDKAskAmountActivity.class, RuntimeEnvironment.getApplication());
        // This extra has to reach the target screen, as the check on the next intent shows.
        withTarget.putExtra("com.ixvaza.sdk_refund_operation_id", 5003);
        a = open(withTarget);
        enter(a, "comercio@demo.example", "Demo12345");
        Intent next = await(a);
        assertEquals(SDKAskAmountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5003, next.getIntExtra("com.ixvaza.sdk_refund_operation_id", 0));
        // With FLAG_ACTIVITY_FORWARD_RESULT the target's result goes to whoever started the login,
        // and the login screen finishes itself.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backCancelsWithError1000() {
        LoginActivitySDK a = open(plain());
        // Back gives RESULT_CANCELED with error_code 1000 in the result intent.
        a.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(1000, shadowOf(a).getResultIntent().getIntExtra("error_code", 0));
        assertTrue(a.isFinishing());
    }
}
