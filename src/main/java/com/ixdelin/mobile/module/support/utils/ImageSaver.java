package com.ixdelin.mobile.module.support.utils;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.ixdelin.mobile.module.common.AppContext;
import com.ixdelin.mobile.module.common.util2.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves pictures into the device's Pictures folder and tells the gallery about them.
 */
public class ImageSaver {

    /** The saved JPEG file, or null when it could not be written. */
    public static File saveBitmap(Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            LogUtils.log("ImageSaver: no folder " + dir);
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            LogUtils.log("ImageSaver: " + e);
            return null;
        }
        MediaScannerConnection.scanFile(AppContext.getInstance(), new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return file;
    }
}
