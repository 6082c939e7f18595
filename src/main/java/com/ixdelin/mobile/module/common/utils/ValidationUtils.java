package com.ixdelin.mobile.module.common.utils;

import java.util.regex.Pattern;

/**
 * Checks of what users type.
 */
public class ValidationUtils {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /** A mainland mobile number: 11 digits starting 13 to 19. */
    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text.trim()).matches();
    }
}
