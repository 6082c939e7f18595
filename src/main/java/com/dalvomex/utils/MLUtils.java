package com.dalvomex.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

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
     * The MIME type told by the name's extension, else by the data's first bytes, else
     * "application/octet-stream".
     */
    public static String getMimeType(String name, byte[] data) {
        String type = name == null ? null : URLConnection.guessContentTypeFromName(name);
        if (type == null && data != null) {
            try {
                type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
            } catch (IOException e) {
                type = null;
            }
        }
        return type != null ? type : "application/octet-stream";
    }
}
