package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;

/**
 * The first-level category screen.
 */
public class FirstCategoryActivity extends CartCountActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("title") != null) {
            setTitle(getIntent().getStringExtra("title"));
        }
        refreshCartCount();
    }
}
