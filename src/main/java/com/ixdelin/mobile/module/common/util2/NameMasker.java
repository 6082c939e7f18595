package com.ixdelin.mobile.module.common.util2;

/** Masks a user name for anonymous reviews: the first and last character stay, the rest become '*'. */
public class NameMasker {

    public static String mask(String name) {
        if (name == null || name.isEmpty()) {
            return "***";
        }
        if (name.length() <= 2) {
            return name.charAt(0) + "*";
        }
        return name.charAt(0) + "***" + name.charAt(name.length() - 1);
    }
}
