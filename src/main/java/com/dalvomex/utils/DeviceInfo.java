/*
 * Reads the device and locale facts the analytics records carry, each from a platform API at the
 * moment of the call. The methods share no state, and those taking a Context query its system
 * services or resources.
 */
package com.dalvomex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * The device facts the analytics records carry.
 */
public class DeviceInfo {

    /**
     * The default locale's country code, which can be "" when the locale names no country.
     */
    public static String getNational() {
        return Locale.getDefault().getCountry();
    }

    public static String getDeviceType() {
        return "android";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceId(Context context) {
        // Settings.Secure.ANDROID_ID, read through the context's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** "wifi", "mobile", "other", or "none" with no connection. */
    public static String getNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected also reports "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any connected type other than Wi-Fi or mobile, such as Ethernet, gives "other".
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    public static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // "" when there is no telephony service. The operator name itself may also be empty.
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    /** Width x height in pixels, e.g. "1080x1920". */
    public static String getResolution(Context context) {
        // Uses the metrics the context's resources report at call time, so the result follows the
        // current display configuration.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
