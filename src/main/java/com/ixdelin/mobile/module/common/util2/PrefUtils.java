/*
 * Reads, writes and deletes single string values in a private SharedPreferences file named by each
 * call; passing the same file name keeps related keys together.
 */
package com.ixdelin.mobile.module.common.util2;

import android.content.Context;

/**
 * Strings kept in a named preferences file.
 */
public class PrefUtils {

    public static void putString(Context context, String file, String key, String value) {
        // apply writes to disk in the background but updates memory at once, so a getString right
        // after sees the new value.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String file, String key, String defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void remove(Context context, String file, String key) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
