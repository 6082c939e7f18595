/*
 * A mutable bean with a setter for each of its three fields; key, text and require are stored as
 * given, with no checks.
 */
package com.ixdelin.mobile.module.common.models;

/**
 * An order field the buyer fills in, defined in res/raw/custom (bbcOrderCustomFields).
 */
public class OrderCustomField {

    private String key;
    private String text;
    /**
     * Defaults to false when never set.
     */
    private boolean require;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isRequire() {
        return require;
    }

    public void setRequire(boolean require) {
        this.require = require;
    }
}
