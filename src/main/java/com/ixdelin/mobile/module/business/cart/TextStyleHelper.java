/*
 * Gives a TextView a background resource and tints both its hint text and its left compound
 * drawable with one color resource id.
 */
package com.ixdelin.mobile.module.business.cart;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class TextStyleHelper {

    public static void applyStyle(TextView view, int color, int backgroundId) {
        //设置背景色
        view.setBackgroundResource(backgroundId);
        Context context = view.getContext();
        //设置CompoundDrawables图标颜色
        Drawable drawable = view.getCompoundDrawables()[0];
        // Mutating first gives this view its own drawable state, so the tint does not spread to
        // other views sharing the same drawable.
        drawable.mutate();
        drawable.setColorFilter(view.getResources().getColor(color),
                PorterDuff.Mode.SRC_ATOP);
        view.setHintTextColor(context.getResources().getColor(color));
        // The same drawable object is set back, so it keeps its existing bounds.
        view.setCompoundDrawables(drawable, null, null, null);
    }

}
