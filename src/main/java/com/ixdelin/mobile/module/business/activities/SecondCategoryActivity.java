package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;

/**
 * The second-level category screen.
 */
public class SecondCategoryActivity extends CartCountActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("title") != null) {
            setTitle(getIntent().getStringExtra("title"));
        }
        refreshCartCount();
    }
}
