/*
 * Callback that reports a count together with an integer type code.
 */
package com.ixdelin.mobile.module.business.cart;

public interface ItemCountListener {
    void onCountChanged(int type, int count);
}
