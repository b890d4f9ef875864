/*
 * Tests the "forgot password" path from the login screen to RestorePasswordActivitySDK. The login
 * screen passes its typed e-mail, trimmed, to the restore screen, which it starts for a result.
 * That screen rejects an empty or malformed address locally without touching the server. A valid
 * address sets passwordResetRequested on merchant 1001 at the backend and opens a success dialog,
 * and the screen finishes once the dialog's OK result comes back.
 */
package com.ixvaza.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixvaza.dialogs.DialogActivity;
import com.ixvaza.mpossdk.R;
import com.ixvaza.testsupport.BackendTest;
import com.ixvaza.testsupport.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.ixvaza.testsupport.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password recovery from the login screen's "forgot password". */
@RunWith(RobolectricTestRunner.class)
public class RestorePasswordActivitySDKTest extends BackendTest {

    @Test
    public void forgotPasswordChecksTheEmailAndAsksTheServer() throws Exception {
        // The surrounding spaces in the typed e-mail test that the value is trimmed before it is
        // handed on.
        LoginActivitySDK login = Robolectric.buildActivity(LoginActivitySDK.class, new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(" comercio@demo.example ");
        login.findViewById(R.id.textForgotPassword).performClick();
        // The restore screen is started for a result, so it is taken from
        // getNextStartedActivityForResult and opened by hand.
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(RestorePasswordActivitySDK.class.getName(), started.getComponent().getClassName());
        final RestorePasswordActivitySDK r = Robolectric.buildActivity(RestorePasswordActivitySDK.class, started).setup().get();
        EditText email = r.findViewById(R.id.editTextEmail);
        // The e-mail reaches the restore screen without its spaces.
        assertEquals("comercio@demo.example", email.getText().toString());

        email.setText("");
        r.findViewById(R.id.buttonAccept).performClick();
        assertEquals(r.getString(R.string.error_login_empty_email), email.getError().toString());
        email.setText("comercio-demo.example");
        r.findViewById(R.id.buttonAccept).performClick();
        assertEquals(r.getString(R.string.Debes_ingresar_un_email_valido), email.getError().toString());
        // Neither invalid attempt reached the server, because the merchant record still lacks the
        // reset flag.
        assertFalse(backend.getMerchant(1001).has("passwordResetRequested"));

        email.setText("comercio@demo.example");
        r.findViewById(R.id.buttonAccept).performClick();
        // Waits for the dialog that the server's answer triggers, since the request completes
        // asynchronously.
        ShadowActivity.IntentForResult dialog = await(() -> shadowOf(r).getNextStartedActivityForResult());
        assertEquals(DialogActivity.class.getName(), dialog.intent.getComponent().getClassName());
        assertEquals(r.getString(R.string.dialog_title_password_restore_ok), dialog.intent.getStringExtra("dialog_title"));
        assertTrue(backend.getMerchant(1001).has("passwordResetRequested"));
        // Feeding RESULT_OK from the dialog back to the screen is what makes it finish.
        shadowOf(r).receiveResult(dialog.intent, Activity.RESULT_OK, null);
        assertTrue(r.isFinishing());
    }
}
