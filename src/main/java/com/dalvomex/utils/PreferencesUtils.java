package com.dalvomex.utils;

import android.content.Context;

/**
 * Reads and writes single values of a named SharedPreferences file.
 */
public class PreferencesUtils {

    public static String getString(Context context, String prefs, String key, String defValue) {
        return context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String prefs, String key, String value) {
        context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static long getLong(Context context, String prefs, String key, long defValue) {
        return context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static void putLong(Context context, String prefs, String key, long value) {
        context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }
}
