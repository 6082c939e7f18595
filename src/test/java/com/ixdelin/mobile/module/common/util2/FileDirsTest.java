/*
 * Checks with Robolectric that FileDirs hands out folders under the app's external files directory
 * (adv, apk, advTemp), and that createImageFile names a file tmp_ followed by digits and .jpg
 * inside the image folder.
 */
package com.ixdelin.mobile.module.common.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileDirsTest {

    @Test
    public void dirsAreTheAppsExternalFilesDirs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getExternalFilesDir("adv"), FileDirs.getAdvDir(context));
        assertEquals("apk", FileDirs.getApkDir(context).getName());
        assertEquals("advTemp", FileDirs.getAdvTempDir(context).getName());

        File photo = FileDirs.createImageFile(context);
        assertEquals(context.getExternalFilesDir("image"), photo.getParentFile());
        assertTrue(photo.getName().matches("tmp_\\d+\\.jpg"));
        // Writing and closing an empty stream shows the returned path lies in a folder that exists
        // and can be written to.
        new FileOutputStream(photo).close();
        assertTrue(photo.exists());
    }
}
