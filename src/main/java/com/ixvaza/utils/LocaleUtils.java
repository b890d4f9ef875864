/*
 * Switches the app's language: builds a Locale from the code, makes it the JVM default and writes
 * it into a copy of the context's resource configuration, so later resource lookups use it.
 */
package com.ixvaza.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.ixvaza.model.User;

import java.util.Locale;

public class LocaleUtils {

    public static void setLocale(String language, User user, Context context) {
        // A null or empty code changes nothing.
        if (language == null || language.isEmpty())
            return;
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
