package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;

/**
 * All product categories under the title of extra "title": the category page of
 * FirstCategoryActivity.
 */
public class ProductAllTypeActivity extends FirstCategoryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
    }
}
