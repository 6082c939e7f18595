/*
 * Checks that NumberIndicator, given an item count of 5 and an index of 2, draws the text "2/5".
 * It also checks that the corner radius of its background equals the radius attribute in pixels.
 */
package com.ixdelin.mobile.module.business.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixdelin.mobile.module.business.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The page indicator draws "index/count" on its rounded background. */
@RunWith(RobolectricTestRunner.class)
public class NumberIndicatorTest {

    @Test
    public void drawsIndexOverCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both attributes are given in px, so their values reach the view without density scaling.
        NumberIndicator indicator = new NumberIndicator(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textSize, "12px")
                .addAttribute(R.attr.radius, "6px")
                .build());
        indicator.setItemCount(5);
        indicator.setIndex(2);
        // The view is measured and laid out at 60 by 30, the size of the bitmap canvas below,
        // before it is drawn.
        indicator.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        indicator.layout(0, 0, 60, 30);

        Canvas canvas = new Canvas(Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        // The index is drawn as set, with no offset: index 2 shows as 2.
        assertEquals("2/5", shadowOf(canvas).getDrawnTextEvent(0).text);
        // the radius attribute is a dimension, used as it is
        assertEquals(6f, shadowOf(canvas).getLastDrawnRoundRect().rx, 0.01f);
    }
}
