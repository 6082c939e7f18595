package com.dalvomex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class MLUtils {

    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat(ISO_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * The ISO 8601 UTC text of {"__type":"Date","iso"}.
     */
    public static String dateToString(Date date) {
        return isoFormat().format(date);
    }

    /**
     * Reads dateToString's form back; null if the text is not in it.
     */
    public static Date stringToDate(String iso) {
        try {
            return isoFormat().parse(iso);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A new random id as 32 hex digits, without dashes.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
