/*
 * Reports a tapped row's position; every adapter here passes type 0.
 */
package com.ixdelin.mobile.module.reverse.adapter;

public interface ItemClickListener {

    void onItemSelected(int position, int type);
}
