/*
 * Checks that settings, Star port search and Bluetooth settings sit behind LoginActivity's
 * password gate. Each menu item starts LoginActivity with an ActivityToOpen extra (0 for settings,
 * 1 for port search, 2 for Bluetooth settings), then requests exit, which Devices.exits catches.
 * The test builds LoginActivity from the captured intent, types the password, and follows what it
 * opens. The settings test also builds a second MainActivity, which loads the URL changed in
 * SettingsActivity, so both activities read the same default preferences.
 */
package com.ixvaza.sdkexamplecredomatic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.provider.Settings;
import android.widget.EditText;

import com.ixvaza.sdkexamplecredomatic.starprint.portsearch.PrinterSetting;
import com.ixvaza.testsupport.Page;
import com.ixvaza.testsupport.RecordingWebView;
import com.starmicronics.starioextension.StarIoExt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MenuGateTest {
    /**
     * Built fresh before each test with the page preference set; its menu is what opens the gate.
     */
    private MainActivity main;

    @Before
    public void start() {
        Page.setUserPreferences(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/pos");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks the menu item (the app exits after it), then passes the password gate it opened. */
    private LoginActivity gate(int item, int activityToOpen) {
        // The item both starts LoginActivity for a result and requests exit, so exits must report
        // true.
        assertTrue(Devices.exits(() -> shadowOf(main).clickMenuItem(item)));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // The -1 default makes a missing extra fail; the extra tells LoginActivity which screen
        // follows a correct password.
        assertEquals(activityToOpen, started.intent.getIntExtra("ActivityToOpen", -1));
        // LoginActivity is built from the captured intent, so it sees the same extra.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ((EditText) login.findViewById(R.id.password)).setText("1.1");
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void settingsBehindPasswordEditThePrefsMainActivityReads() {
        assertTrue(Devices.exits(() -> shadowOf(main).clickMenuItem(R.id.action_settings)));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(0, started.getIntExtra("ActivityToOpen", -1));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        EditText password = login.findViewById(R.id.password);
        // A wrong password sets the error text on the field and starts nothing.
        password.setText("9.9");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.error_incorrect_password), password.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        password.setText("1.1");
        login.findViewById(R.id.login_button).performClick();
        // The correct password with extra 0 opens SettingsActivity.
        Intent settingsIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        // Each key must exist as a preference; other tests show MainActivity reading epsonprint,
        // usainternet and mac.
        for (String key : Arrays.asList("bluetooth", "epsonprint", "usainternet", "starbarcode", "tamanopapel",
                "stardrawer", "url", "mac", "ip", "orientacion"))
            assertNotNull(key, settings.findPreference(key));
        ((EditTextPreference) settings.findPreference("url")).setText("http://127.0.0.1:2/caja");
        ((CheckBoxPreference) settings.findPreference("usainternet")).setChecked(false);

        // Clearing the log leaves only the new activity's load; usainternet is off, so it loads
        // directly with no online check.
        RecordingWebView.loaded.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The URL set in settings is the one loaded at startup.
        assertEquals(Arrays.asList("http://127.0.0.1:2/caja"), RecordingWebView.loaded);
    }

    @Test
    public void portSearchReportsNoStarPrinterAndSavesTheChosenPort() throws Exception {
        LoginActivity login = gate(R.id.port_search, 1);
        AlertDialog dialog = null;
        // The port search dialog appears later, so this polls up to 300 times at 100 ms (about 30
        // s), idling the main looper, until an AlertDialog is showing.
        for (int i = 0; i < 300 && (dialog = ShadowAlertDialog.getLatestAlertDialog()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // No Star printer is found in the test environment.
        assertEquals("No se encontró ninguna impresora Star.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog finishes LoginActivity.
        assertTrue(login.isFinishing());

        // chooseEmulation is called directly with a port name and shows a list; the index clicked
        // is StarLine's enum ordinal, and the asserts below check that StarLine was saved.
        login.chooseEmulation("BT:00:11:22:33:44:90");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(StarIoExt.Emulation.StarLine.ordinal());
        // A new PrinterSetting built on MainActivity reads back what LoginActivity saved, so the
        // choice outlives LoginActivity.
        PrinterSetting setting = new PrinterSetting(main);
        assertEquals("BT:00:11:22:33:44:90", setting.getPortName());
        assertEquals(StarIoExt.Emulation.StarLine, setting.getEmulation());
        // Choosing the emulation also sets RESULT_OK on LoginActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void bluetoothSettingsBehindPassword() {
        LoginActivity login = gate(R.id.bluetooth_settings, 2);
        // Extra 2 opens the system Bluetooth settings screen.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
    }
}
