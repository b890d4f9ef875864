package com.ixvaza.sdkexamplecredomatic;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// The app's settings (default SharedPreferences) that MainActivity reads on start.
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.app_preferences);
    }
}
