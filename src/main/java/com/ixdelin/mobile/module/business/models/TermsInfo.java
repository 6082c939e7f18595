package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/** One service term shown in the service bottom sheet: a title and its text. */
public class TermsInfo implements Serializable {

    private String title;
    private String text;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
