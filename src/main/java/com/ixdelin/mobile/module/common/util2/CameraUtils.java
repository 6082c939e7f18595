package com.ixdelin.mobile.module.common.util2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Takes a photo with the camera app into a new file of the app.
 */
public class CameraUtils {

    /**
     * Starts the camera for requestCode. The returned Uri is the file the photo goes to (its
     * getPath() is the file path); the camera is given a content Uri for it.
     */
    public static Uri takePhoto(Activity activity, int requestCode) {
        File file = FileDirs.createImageFile(activity);
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return Uri.fromFile(file);
    }
}
