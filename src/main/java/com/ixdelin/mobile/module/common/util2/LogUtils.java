package com.ixdelin.mobile.module.common.util2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

/**
 * Log lines, toasts and the cart-changed notice.
 */
public class LogUtils {

    private static final String TAG = "ixdelin";

    /** Sent (inside the app) whenever the stored cart changes. */
    public static final String ACTION_CART_UPDATED = "com.ixdelin.mobile.action.CART_UPDATED";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /** Shows what went wrong with a request. */
    public static void showError(Context context, Throwable error) {
        log(Log.getStackTraceString(error));
        showToast(context, String.valueOf(error.getMessage()));
    }

    /** Tells cart views and badges that the cart changed. */
    public static void notifyCartUpdated(Context context) {
        Intent intent = new Intent(ACTION_CART_UPDATED);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
