/*
 * Resolves a named per-app directory, preferring the app's external files area and falling back to
 * a subfolder of the internal cache. Fixed-name directories and temporary image paths are built on
 * top of it.
 */
package com.ixdelin.mobile.module.common.util2;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileDirs {

    public static File getDir(Context context, String name) {
        File mediaStorageDir;
        // External storage is used when it is mounted or built in; only removable storage that is
        // not mounted leads to the cache subfolder, which is created here if absent.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            mediaStorageDir = context.getExternalFilesDir(name);
        } else {
            mediaStorageDir = new File(context.getCacheDir(), name);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
        }
        return mediaStorageDir;
    }

    public static File getAdvDir(Context context) {
        return getDir(context, "adv");
    }

    public static File getApkDir(Context context) {
        return getDir(context, "apk");
    }

    public static File createImageFile(Context context) {
        File mediaStorageDir = getDir(context, "image");
        // Only a path is built and no file is created; two calls within the same millisecond get
        // the same name.
        return new File(mediaStorageDir, "tmp_" + System.currentTimeMillis() + ".jpg");
    }

    public static File getAdvTempDir(Context context) {
        return getDir(context, "advTemp");
    }

}
