/*
 * A mutable bean whose key, text and unit each have a setter and a getter that store and return
 * the string unchanged; any that is unset reads as null.
 */
package com.ixdelin.mobile.module.common.models;

/**
 * A product field the shop defines in res/raw/custom (bbcProductCustomFields).
 */
public class ProductCustomField {

    private String key;
    private String text;
    private String unit;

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

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
