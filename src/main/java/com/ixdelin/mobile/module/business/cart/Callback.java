/*
 * Parameterless callback run when the caller is to be told something.
 */
package com.ixdelin.mobile.module.business.cart;

public interface Callback {
    void run();
}
