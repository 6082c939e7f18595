/*
 * Checks that ProductLinkSpan.linkifyProducts turns links to this app's product share pages into
 * in-app navigation while other links still go to the browser, by tapping text offsets through
 * LinkMovementMethod.
 */
package com.ixdelin.mobile.module.common.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics measures text with real fonts, so the layout gives real glyph positions for the
 * taps.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ProductLinkSpanTest {

    @Test
    public void tappingAProductLinkOpensTheProductInTheApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        text.setText(Html.fromHtml("看看<a href=\"http://localhost:8089/share/ixdelin/product/42?from=share\">这件商品</a>"
                + "和<a href=\"https://elsewhere.example/product/7\">别家的</a>"));
        text.setMovementMethod(LinkMovementMethod.getInstance());
        activity.setContentView(text);

        ProductLinkSpan.linkifyProducts(activity, text);
        // Offset 4 falls in 这件商品, which covers offsets 2 to 5 after the two-character prefix; the
        // id is expected as 42, without the query string.
        tap(text, 4);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductNavigator.PRODUCT_DETAIL, opened.getComponent().getClassName());
        assertEquals("42", opened.getStringExtra("id"));
        // One tap must start just the product screen, not the browser as well.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A product link to another site stays a plain link to the browser.
        tap(text, 8);
        // Offset 8 lies in 别家的 (offsets 7 to 9), whose host differs, so a plain ACTION_VIEW is
        // started.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private static void tap(TextView text, int offset) {
        // A MeasureSpec of 0 is UNSPECIFIED, so the view takes its natural size and getLayout
        // returns laid-out text.
        text.measure(0, 0);
        text.layout(0, 0, text.getMeasuredWidth(), text.getMeasuredHeight());
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        // Aims at the middle of the character at offset, halfway between its left edge and the
        // next one, shifted by padding because Layout coordinates exclude it.
        float x = text.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(offset) + layout.getPrimaryHorizontal(offset + 1)) / 2;
        float y = text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        Spannable buffer = (Spannable) text.getText();
        LinkMovementMethod.getInstance().onTouchEvent(text, buffer, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // LinkMovementMethod runs a span's click on ACTION_UP, so a down and then an up at the
        // same point make one tap.
        LinkMovementMethod.getInstance().onTouchEvent(text, buffer, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
