package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;

/**
 * A product list; extra "title".
 */
public class ProductsActivity extends CartCountActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("title") != null) {
            setTitle(getIntent().getStringExtra("title"));
        }
        refreshCartCount();
    }
}
