package com.ixdelin.mobile.module.common.models;

/**
 * The copyright line the server gives for the app's about and footer texts.
 */
public class Copyright {

    private String company;
    private String content;

    public String getCompany() {
        return company;
    }

    public String getContent() {
        return content;
    }
}
