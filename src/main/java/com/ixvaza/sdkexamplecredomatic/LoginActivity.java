/*
 * Checks the typed password against the saved "ip" preference and, on a match, opens the page
 * chosen by the ActivityToOpen extra. Choices 0 and 2 start another screen and finish. Choice 1
 * runs PortSearchTask off the main thread, lists the Star printers found, then asks for an
 * emulation and saves the pair through PrinterSetting before returning RESULT_OK. The search
 * results reach chooseEmulation only through a click on the printer dialog.
 */
package com.ixvaza.sdkexamplecredomatic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.ixvaza.sdkexamplecredomatic.starprint.portsearch.PrinterSetting;
import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.starioextension.StarIoExt;

import java.util.ArrayList;
import java.util.List;

// Password gate (the "ip" setting the page also gets as ip_password) before settings (0), Star port search (1) and Bluetooth settings (2).
public class LoginActivity extends Activity {
    private EditText mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mPasswordView = (EditText) findViewById(R.id.password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    /**
     * Empty input and a wrong password each set an error on the field and stop; only a match
     * reaches the switch.
     */
    void attemptLogin() {
        String password = mPasswordView.getText().toString();
        if (password.isEmpty()) {
            mPasswordView.setError(getString(R.string.error_field_required));
        } else if (!password.equals(PreferenceManager.getDefaultSharedPreferences(this).getString("ip", "1.1"))) {
            mPasswordView.setError(getString(R.string.error_incorrect_password));
        } else {
            // A missing extra reads as 0 and opens settings; a value other than 0, 1 or 2 matches
            // no case, so nothing happens and the page stays open.
            switch (getIntent().getIntExtra("ActivityToOpen", 0)) {
                case 0:
                    startActivity(new Intent(this, SettingsActivity.class));
                    // Finishing removes the password page, so Back from the next screen does not
                    // return here.
                    finish();
                    break;
                case 1:
                    // The page is not finished here; it finishes only after the no-printer dialog
                    // or the emulation choice.
                    new PortSearchTask().execute();
                    break;
                case 2:
                    startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    finish();
                    break;
            }
        }
    }

    class PortSearchTask extends AsyncTask<Void, Void, List<PortInfo>> {
        @Override
        protected List<PortInfo> doInBackground(Void... voids) {
            List<PortInfo> ports = new ArrayList<>();
            // Each interface is searched in turn; a StarIOPortException on one is logged and the
            // others are still tried, so a partial list can come back.
            for (String target : new String[]{"BT:", "TCP:", "USB:"}) {
                try {
                    ports.addAll(StarIOPort.searchPrinter(target, LoginActivity.this));
                } catch (StarIOPortException e) {
                    e.printStackTrace();
                }
            }
            return ports;
        }

        @Override
        protected void onPostExecute(final List<PortInfo> ports) {
            // With no printer found, OK closes the page without a result being set.
            if (ports.isEmpty()) {
                new AlertDialog.Builder(LoginActivity.this).setMessage("No se encontró ninguna impresora Star.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
                return;
            }
            String[] names = new String[ports.size()];
            // Each entry reads as port name, space, model name, in the same order as ports, so the
            // clicked index picks the matching PortInfo.
            for (int i = 0; i < names.length; i++) names[i] = ports.get(i).getPortName() + " " + ports.get(i).getModelName();
            new AlertDialog.Builder(LoginActivity.this).setTitle("Impresora Star")
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            chooseEmulation(ports.get(which).getPortName());
                        }
                    }).show();
        }
    }

    void chooseEmulation(final String portName) {
        // Every emulation the StarIO extension defines is offered, listed by its enum name.
        final StarIoExt.Emulation[] emulations = StarIoExt.Emulation.values();
        String[] names = new String[emulations.length];
        for (int i = 0; i < names.length; i++) names[i] = emulations[i].name();
        new AlertDialog.Builder(this).setTitle("Emulación")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the chosen port with empty port settings and the chosen emulation;
                        // RESULT_OK tells a caller that started this page for a result that a
                        // printer was set.
                        new PrinterSetting(LoginActivity.this).write(portName, "", emulations[which]);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();
    }
}
