package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;

/**
 * All product categories; extra "title".
 */
public class ProductAllTypeActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("title") != null) {
            setTitle(getIntent().getStringExtra("title"));
        }
    }
}
