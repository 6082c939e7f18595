package com.ixdelin.mobile.module.business.activities;

import com.ixdelin.mobile.module.business.fragments.ChildProductGridFragment;
import com.ixdelin.mobile.module.business.fragments.ChildProductListFragment;

import java.util.HashMap;

/** The products of a second-level category (extras "id", "title"), two a row with quick buy. */
public class SecondCategoryActivity extends ProductsActivity {

    @Override
    protected HashMap<String, String> filters() {
        HashMap<String, String> filters = new HashMap<>();
        filters.put("second", String.valueOf(getIntent().getIntExtra("id", 0)));
        return filters;
    }

    @Override
    protected ChildProductListFragment createFragment() {
        return new ChildProductGridFragment();
    }
}
