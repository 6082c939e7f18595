package com.ixdelin.mobile.module.common.util2;

import android.text.TextUtils;

/**
 * Hides a reviewer's name when the review is anonymous.
 */
public class NameMasker {

    /** Keeps the first and last character, e.g. "张小明" gives "张***明"; one character gets "***" after it. */
    public static String mask(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return "***";
        }
        if (userName.length() == 1) {
            return userName + "***";
        }
        return userName.charAt(0) + "***" + userName.charAt(userName.length() - 1);
    }
}
