package com.ixdelin.mobile.module.common.util2;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Coloured parts of a text.
 */
public class SpanUtils {

    /** The text with [start, end) in the given colour. */
    public static CharSequence highlight(Context context, String text, int colorRes, int start, int end) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** The text with [start, end) as a badge: text colour on a background colour. */
    public static CharSequence highlight(Context context, String text, int textColorRes, int bgColorRes, int start, int end) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(textColorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new BackgroundColorSpan(context.getResources().getColor(bgColorRes)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
