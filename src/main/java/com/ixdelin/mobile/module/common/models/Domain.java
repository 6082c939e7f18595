package com.ixdelin.mobile.module.common.models;

/**
 * The shop's own share domain; cName is the site root shared links use instead of the default.
 */
public class Domain {

    private String cName;

    public String getcName() {
        return cName;
    }
}
