package com.ixdelin.mobile.module.business.activities;

import java.util.HashMap;

/** The products of a brand (extras "id" the brand, "title"). */
public class BrandProductListActivity extends ProductsActivity {

    @Override
    protected HashMap<String, String> filters() {
        HashMap<String, String> filters = new HashMap<>();
        filters.put("brand", getIntent().getStringExtra("id"));
        return filters;
    }
}
