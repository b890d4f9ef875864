/*
 * Wraps SharedPreferences reads and writes for strings, booleans and Gson-serialized objects, each
 * opened by file name in private mode, plus a stream-to-file copy helper. Writes use commit, which
 * persists synchronously before returning; its success flag is not passed back. The default-file
 * helpers and clearPrefs all work on the "IxvaZa" file, so clearPrefs leaves other files
 * untouched.
 */
package com.ixvaza.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

public class PrefsStore {

    public static String readStringPref(String id, String prefName, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // A missing key reads as an empty string, which callers cannot tell apart from a stored
        // empty string.
        return prefs.getString(id, "");
    }

    public static void writeStringPref(String id, String value, String prefName, Context context) {
        final SharedPreferences.Editor prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        prefs.putString(id, value);
        prefs.commit();
    }

    public static void writeBooleanPref(String id, boolean value, String prefName, Context context) {
        final SharedPreferences.Editor prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        prefs.putBoolean(id, value);
        prefs.commit();
    }

    public static boolean readBooleanPref(String id, String prefName, boolean defaultValue, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.getBoolean(id, defaultValue);
    }

    public static String readDefaultPref(String id, Context context) {
        return readStringPref(id, "IxvaZa", context);
    }

    public static void writeDefaultPref(String id, String value, Context context) {
        writeStringPref(id, value, "IxvaZa", context);
    }

    /**
     * The value is stored as a JSON string under id, so readObjectPref must get the matching type
     * to rebuild it.
     */
    public static void writeObjectPref(String id, Object value, Context context, String prefName) {
        final SharedPreferences.Editor prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String json = gson.toJson(value);
        prefs.putString(id, json);
        prefs.commit();
    }

    public static Object readObjectPref(String id, Context context, String prefName, Type type, GsonBuilder builder) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // A missing key yields "" as the JSON text passed to Gson.
        String json = prefs.getString(id, "");
        // The caller's builder is used so custom adapters can be applied on read, while writes use
        // a default Gson.
        Gson gson = builder.create();
        return gson.fromJson(json, type);
    }

    public static void clearPrefs(Context context) {
        final SharedPreferences.Editor prefs = context.getSharedPreferences("IxvaZa", Context.MODE_PRIVATE).edit();
        prefs.clear();
        prefs.commit();
    }

    /**
     * Checks presence only; a stored empty string still counts.
     */
    public static boolean hasPref(String id, Context context, String prefName) {
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return prefs.contains(id);
    }

    public static File copyStreamToFile(InputStream in, File copyTo) {
        // Copies in 100-byte chunks, writing only the count actually read for each chunk.
        byte[] toWrite = new byte[100];
        OutputStream out = null;
        try {
            out = new FileOutputStream(copyTo);
            int read = -1;
            while ((read = in.read(toWrite)) != -1) {
                out.write(toWrite, 0, read);
            }
            out.flush();
            return copyTo;
        }
        catch (Exception e) {
            e.printStackTrace();
            // Errors are printed and the same file is returned, so the return value does not show
            // whether the copy finished.
            return copyTo;
        }
        finally {
            // Both streams are closed here on success or failure, so the caller's input stream is
            // consumed and closed.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
