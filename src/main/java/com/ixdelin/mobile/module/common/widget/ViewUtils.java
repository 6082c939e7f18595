/*
 * Converts dp to whole pixels by the screen density, rounding to the nearest pixel: 3 dp at
 * density 1.5 gives 4.5 + 0.5, cast to 5.
 */
package com.ixdelin.mobile.module.common.widget;

import android.content.Context;

/** View sizes. */
public class ViewUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
