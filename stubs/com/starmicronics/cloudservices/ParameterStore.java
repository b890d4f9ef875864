// Stand-in for the Star Cloud Services parameter store used by SettingsDialog: retailer and device parameters kept in SharedPreferences.
package com.starmicronics.cloudservices;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.EnumMap;
import java.util.Map;

class ParameterStore {
    enum ParameterKey { RETAILER_NAME, RETAILER_KEY, RETAILER_SESSION, RETAILER_ID, DEVICE_NAME, DEVICE_ID, DEVICE_SESSION }

    private static final String PREFERENCES = "AllReceiptsParameters";
    private final Map<ParameterKey, String> values = new EnumMap<>(ParameterKey.class);

    ParameterStore() {
    }

    String get(ParameterKey key) {
        return values.get(key);
    }

    void put(ParameterKey key, String value) {
        values.put(key, value);
    }

    void putAll(Map<ParameterKey, String> parameters) {
        values.putAll(parameters);
    }

    boolean isEmpty() {
        return values.isEmpty();
    }

    boolean save(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        for (Map.Entry<ParameterKey, String> e : values.entrySet()) editor.putString(e.getKey().name(), e.getValue());
        return editor.commit();
    }

    void load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        values.clear();
        for (ParameterKey key : ParameterKey.values()) {
            String value = preferences.getString(key.name(), null);
            if (value != null) values.put(key, value);
        }
    }
}
