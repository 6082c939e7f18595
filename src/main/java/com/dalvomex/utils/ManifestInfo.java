package com.dalvomex.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the app's manifest and package say about it.
 */
public class ManifestInfo {

    /** The app's versionName; "" when it has none. */
    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
