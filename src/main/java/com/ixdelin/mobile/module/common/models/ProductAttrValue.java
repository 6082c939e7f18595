/*
 * Holds an id and a val string with getters only; nothing in the class sets either of them.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

public class ProductAttrValue implements Serializable {

    private String id;
    private String val;

    public String getId() {
        return id;
    }

    public String getVal() {
        return val;
    }
}
