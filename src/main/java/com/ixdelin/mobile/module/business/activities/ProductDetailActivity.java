package com.ixdelin.mobile.module.business.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in on this branch for the product detail screen (extra "id"), which issue 3 writes; only
 * what the review preview uses.
 */
public class ProductDetailActivity extends AppCompatActivity {

    /** Shows the detail tab of that index (2 = reviews). */
    public void showTab(int index) {
    }
}
