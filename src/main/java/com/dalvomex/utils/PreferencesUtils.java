/*
 * Reads and writes single string and long values in a SharedPreferences file chosen by name,
 * opened app-private on each call.
 */
package com.dalvomex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in a named SharedPreferences file.
 */
public class PreferencesUtils {

    private static SharedPreferences prefs(Context context, String name) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String name, String key, String defValue) {
        return prefs(context, name).getString(key, defValue);
    }

    public static void putString(Context context, String name, String key, String value) {
        // commit writes to disk synchronously before returning, so the calling thread waits for
        // the write.
        prefs(context, name).edit().putString(key, value).commit();
    }

    public static long getLong(Context context, String name, String key, long defValue) {
        // defValue is returned only when the key is absent. A key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return prefs(context, name).getLong(key, defValue);
    }

    public static void putLong(Context context, String name, String key, long value) {
        prefs(context, name).edit().putLong(key, value).commit();
    }
}
