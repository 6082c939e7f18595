package com.ixdelin.mobile.module.support.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.ixdelin.mobile.module.support.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/** The full-screen picture pager: a long press saves the shown picture. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerAdapterTest {

    private static File picture(Activity activity) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(activity.getCacheDir(), "shown.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static File[] saved() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void aLongPressSavesThePicture() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(new ImagePagerAdapter(activity, Arrays.asList("file://" + picture(activity).getAbsolutePath())));
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        ImageView image = (ImageView) pager.getChildAt(0).findViewById(R.id.image);

        // wait for the picture to replace the placeholder
        Drawable placeholder = activity.getResources().getDrawable(R.drawable.multi_default_error);
        long end = System.currentTimeMillis() + 10000;
        while (image.getDrawable().getIntrinsicWidth() == placeholder.getIntrinsicWidth() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(image.getDrawable().getIntrinsicWidth() != placeholder.getIntrinsicWidth());
        assertEquals(0, saved().length);

        assertTrue(image.performLongClick());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File[] files = saved();
        assertEquals(1, files.length);
        Bitmap back = BitmapFactory.decodeFile(files[0].getAbsolutePath());
        assertEquals(image.getDrawable().getIntrinsicWidth(), back.getWidth());
        assertEquals(activity.getString(R.string.msupport_activity_chat_toast_save_success), ShadowToast.getTextOfLatestToast());
    }
}
