/*
 * Stores the Star printer chosen in LoginActivity in a private preferences file and reads it back;
 * write replaces all three values together, and each getter falls back to a default when nothing
 * has been saved.
 */
package com.ixvaza.sdkexamplecredomatic.starprint.portsearch;

import android.content.Context;
import android.content.SharedPreferences;

import com.starmicronics.starioextension.StarIoExt;

// The Star printer chosen by the port search: port name, port settings and emulation.
public class PrinterSetting {
    private static final String PREFERENCES = "PrinterSetting";
    private final SharedPreferences preferences;

    public PrinterSetting(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getPortName() {
        // Empty until a port has been written.
        return preferences.getString("portName", "");
    }

    public String getPortSettings() {
        return preferences.getString("portSettings", "");
    }

    public StarIoExt.Emulation getEmulation() {
        // Defaults to StarPRNT; a stored name that is not an Emulation constant makes valueOf
        // throw IllegalArgumentException.
        return StarIoExt.Emulation.valueOf(preferences.getString("emulation", StarIoExt.Emulation.StarPRNT.name()));
    }

    public void write(String portName, String portSettings, StarIoExt.Emulation emulation) {
        // apply saves in the background; these keys must match the getters' keys.
        preferences.edit().putString("portName", portName).putString("portSettings", portSettings)
                .putString("emulation", emulation.name()).apply();
    }
}
