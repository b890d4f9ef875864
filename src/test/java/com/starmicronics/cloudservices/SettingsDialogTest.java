package com.starmicronics.cloudservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS client, as the https stand-in server uses
public class SettingsDialogTest {
    private static StarCloudServer cloud;
    private static SSLSocketFactory systemTrust;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = StarCloudServer.start(8443); // the port of the authorities in the string resources
        cloud.addAccount("shop@demo.example", "Cl0ud-pass", "Demo Retail");
        systemTrust = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(cloud.clientContext().getSocketFactory());
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(systemTrust);
    }

    @Test
    public void logsInRegistersTheDeviceThenConnectsItAgainAfterThePasswordIsAsked() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingsDialog settings = show(host);
        Dialog view = settings.getDialog();
        type(view, R.id.userNameEditText, "shop@demo.example");
        type(view, R.id.passwordEditText, "wrong");
        AlertDialog message = click(view);
        assertEquals(host.getString(R.string.title_failed_to_communicate_service), title(message));
        assertEquals(host.getString(R.string.message_invalid_login_data), message(message));
        message.dismiss();

        type(view, R.id.passwordEditText, "Cl0ud-pass");
        AlertDialog confirm = click(view);
        assertEquals(host.getString(R.string.message_login_success), message(confirm));
        assertEquals("Demo Retail", text(view, R.id.retailerName));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        message = next(confirm);
        assertEquals(host.getString(R.string.title_complete), message(message));
        assertEquals("Device 1", text(view, R.id.deviceName));
        assertEquals("1", text(view, R.id.deviceId));
        assertFalse(view.findViewById(R.id.registButton).isEnabled());
        SharedPreferences saved = host.getSharedPreferences("AllReceiptsParameters", Context.MODE_PRIVATE);
        assertEquals("1", saved.getString("DEVICE_ID", null));
        assertEquals("Demo Retail", saved.getString("RETAILER_NAME", null));
        assertEquals("shop@demo.example", saved.getString("username", null));
        message.dismiss();
        settings.dismiss();

        // saved parameters without a password: the dialog asks for it, then connects the saved device
        saved.edit().remove("password").commit();
        view = show(host).getDialog();
        assertEquals(host.getString(R.string.toast_input_password), ShadowToast.getTextOfLatestToast());
        assertEquals("Demo Retail", text(view, R.id.retailerName));
        assertEquals("shop@demo.example", text(view, R.id.userNameEditText));
        assertFalse(view.findViewById(R.id.userNameEditText).isEnabled());
        type(view, R.id.passwordEditText, "Cl0ud-pass");
        message = click(view);
        assertEquals(host.getString(R.string.title_complete_update_information), message(message));
        assertEquals("Device 1", text(view, R.id.deviceName));
        assertEquals("Cl0ud-pass", saved.getString("password", null));

        // a saved password that the service now refuses: the automatic login fails, the password can be typed again
        saved.edit().putString("password", "old-pass").commit();
        view = show(host).getDialog();
        message = next(view);
        assertEquals(host.getString(R.string.message_invalid_login_data), message(message));
        message.dismiss();
        assertTrue(view.findViewById(R.id.passwordEditText).isEnabled());
        type(view, R.id.passwordEditText, "Cl0ud-pass");
        message = click(view);
        assertEquals(host.getString(R.string.title_complete_update_information), message(message));
        assertEquals("Cl0ud-pass", saved.getString("password", null));
    }

    private static SettingsDialog show(FragmentActivity host) {
        SettingsDialog settings = new SettingsDialog();
        settings.show(host.getSupportFragmentManager(), "settings");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.getDialog().isShowing());
        return settings;
    }

    private static void type(Dialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static AlertDialog click(Dialog dialog) throws InterruptedException {
        assertTrue(dialog.findViewById(R.id.registButton).isEnabled());
        dialog.findViewById(R.id.registButton).performClick();
        return next(dialog);
    }

    private static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    private static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits (up to 10 s) for the next dialog that the HTTP round trips bring up. */
    private static AlertDialog next(Dialog previous) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && latest != previous && latest.isShowing()) return latest;
            Thread.sleep(50);
        }
        fail("no dialog");
        return null;
    }
}
