package com.dalvomex.utils;

import android.os.Build;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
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

    public static boolean isAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNotNullAndNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    /**
     * Each of json's keys as an extra: booleans, ints, longs and doubles as such, anything else
     * (text, objects, arrays) as its text; nulls are left out.
     */
    public static Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value == null || value == JSONObject.NULL) {
                continue;
            }
            if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    /**
     * A new random id as 32 hex digits, without dashes.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
