/*
 * Single-method callback that reports a selected int index.
 */
package com.ixdelin.mobile.module.common.web;

public interface IndexCallback {
    void onIndexSelected(int index);
}
