/*
 * Pairs an attribute's label with its list of values; it is Serializable, so it can travel in
 * Intent extras.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.List;

public class CustomAttr implements Serializable {

    private String text;
    private List<ProductAttrValue> val;

    public String getText() {
        return text;
    }

    public List<ProductAttrValue> getVal() {
        return val;
    }
}
