package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;

/**
 * A brand's product list.
 */
public class BrandProductListActivity extends CartCountActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("title") != null) {
            setTitle(getIntent().getStringExtra("title"));
        }
        refreshCartCount();
    }
}
