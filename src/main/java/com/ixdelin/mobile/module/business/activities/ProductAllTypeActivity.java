package com.ixdelin.mobile.module.business.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in on this branch for the all-categories screen (extra "title"), which issue 3 writes;
 * only what the category mixed list uses.
 */
public class ProductAllTypeActivity extends AppCompatActivity {
}
