package com.ixdelin.mobile.module.common.util2;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.text.SpannableString;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;

import java.util.Locale;

/**
 * Money and measure helpers. Amounts are in cents.
 */
public class PriceUtils {

    /** Cents to yuan with two decimals: 1250 gives "12.50". */
    public static String formatPrice(long cents) {
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    /** Counts (sales and the like) are whole numbers and print as they are. */
    public static String formatPrice(int count) {
        return String.valueOf(count);
    }

    /** Puts the configured money unit in place of the yen sign, half-width or full-width. */
    public static String formatPriceText(Context context, String text) {
        String unit = context.getString(R.string.money_unit);
        return text.replace("¥", unit).replace("￥", unit);
    }

    /** A price view: its text with the configured money unit, in the price colour. */
    public static void applyPriceStyle(TextView view) {
        view.setText(formatPriceText(view.getContext(), view.getText().toString()));
        view.setTextColor(view.getResources().getColor(R.color.text_color_high_light));
    }

    /** A fee view (start-delivery amount, discounts): its text with the configured money unit. */
    public static void formatFeeView(TextView view) {
        view.setText(formatPriceText(view.getContext(), view.getText().toString()));
    }

    /** The order summary: sets the spanned text (price in colour, money unit already in it). */
    public static void formatSummaryView(TextView view, SpannableString text) {
        view.setText(text);
    }

    /** The custom product card's price: bold on top of the price style. */
    public static void applyCustomPriceStyle(TextView view) {
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /** The point deduction line under a price. */
    public static void applyPrivilegeStyle(TextView view) {
        view.setText(formatPriceText(view.getContext(), view.getText().toString()));
        view.setTextColor(view.getResources().getColor(R.color.r_color_minor));
    }

    /** Puts the product's unit in place of the default unit word; a null or empty unit keeps it. */
    public static String formatUnitText(Context context, String text, String unit) {
        if (unit == null || unit.isEmpty()) {
            return text;
        }
        return text.replace(context.getString(R.string.default_unit), unit);
    }

    /** formatUnitText on a view's text. */
    public static void applyUnit(TextView view, String unit) {
        view.setText(formatUnitText(view.getContext(), view.getText().toString(), unit));
    }

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
