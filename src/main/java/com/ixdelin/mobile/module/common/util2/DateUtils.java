package com.ixdelin.mobile.module.common.util2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates for display.
 */
public class DateUtils {

    /** A time in ms in the given pattern, e.g. "yyyy-MM-dd HH:mm:ss". */
    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
