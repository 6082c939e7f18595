package com.ixdelin.mobile.module.common.util2;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about other apps on the device.
 */
public class AppUtils {

    /** Whether the app with this package name is installed (the manifest's queries must name it). */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
