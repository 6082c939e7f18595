package com.ixdelin.mobile.module.common.widget;

import android.content.Context;

/**
 * Unit conversions for views.
 */
public class ViewUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
