package com.ixdelin.mobile.module.business.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in on this branch for the shop screen (extra "id"), which issue 3 writes; only what the
 * shop list uses.
 */
public class ShopActivity extends AppCompatActivity {
}
