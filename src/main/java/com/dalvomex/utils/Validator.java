package com.dalvomex.utils;

import com.dalvomex.exception.MLException;

import org.json.JSONObject;

/**
 * Argument checks that throw at call time, and the recognition of the server's error reply
 * ({"errorCode": n, "error": "message"}).
 */
public class Validator {

    public static void assertNotNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " can not be null.");
        }
    }

    public static void assertFalse(boolean value, String message) {
        if (value) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void assertIsPositiveNumberOrZero(long value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " can not be negative.");
        }
    }

    public static void assertNotLargerThan(int value, int max, String name) {
        if (value > max) {
            throw new IllegalArgumentException(name + " can not be larger than " + max + ".");
        }
    }

    /**
     * Returns the error the server reported, or null when the reply is not an error.
     */
    public static MLException validate(JSONObject response) {
        if (response == null || !response.has("errorCode")) {
            return null;
        }
        return new MLException(response.optInt("errorCode"),
                response.optString("error", "Server error " + response.optInt("errorCode")));
    }
}
