/*
 * Shows a category's products in a ChildProductListFragment below a list of sort options, with a
 * count of cart pieces. onCreate builds the sort list and forwards each chosen sort value to the
 * fragment's setSort. It then adds the fragment only if one is not already present, with arguments
 * built from filters(). Subclasses change what is listed by overriding filters() and
 * createFragment(); both are consulted only when no fragment with the tag exists yet.
 * refreshCartCount recounts the cart at creation and whenever it is called.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapter.SortAdapter;
import com.ixdelin.mobile.module.business.cart.CartStorage;
import com.ixdelin.mobile.module.business.fragments.ChildProductListFragment;
import com.ixdelin.mobile.module.business.models.ProductData;

import java.util.HashMap;

/**
 * Products of a category, with the sort options above them. Extras: "title"; "id" the category
 * (a shop category when "from_shop", then "shop_id" is its shop; else a first-level platform
 * category, its products grouped by its sub-categories); without "id" all products.
 */
public class ProductsActivity extends AppCompatActivity {

    /**
     * Found again by the tag "childFragment" after a recreation, because the fragment manager
     * restores its fragments; a new one is made only when none is found.
     */
    private ChildProductListFragment fragment;
    private TextView cartCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_products);
        setTitle(getIntent().getStringExtra("title"));
        cartCountText = (TextView) findViewById(R.id.cart_count);

        RecyclerView sortList = (RecyclerView) findViewById(R.id.sort_list);
        sortList.setLayoutManager(new LinearLayoutManager(this));
        SortAdapter sortAdapter = new SortAdapter(this);
        sortAdapter.setOnSortChangeListener(new SortAdapter.OnSortChangeListener() {
            @Override
            public void onSortChanged(String value, String name) {
                // The field is read when the listener runs, not when the listener is built, so it
                // sees the fragment assigned just below.
                fragment.setSort(value);
            }
        });
        sortList.setAdapter(sortAdapter);

        fragment = (ChildProductListFragment) getSupportFragmentManager().findFragmentByTag("childFragment");
        if (fragment == null) {
            fragment = createFragment();
            // Arguments are set before the fragment is added, so it has its filters from its first
            // creation; commitNow attaches it immediately instead of later.
            fragment.setArguments(ChildProductListFragment.arguments(filters()));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, "childFragment").commitNow();
        }
        refreshCartCount();
    }

    /** Which products to show, as BusinessApi.getCatalogProducts takes them. */
    protected HashMap<String, String> filters() {
        HashMap<String, String> filters = new HashMap<>();
        if (getIntent().hasExtra("id")) {
            // The int extra becomes text, so an id of 12 gives "12". With no "id" extra, the map
            // stays empty and all products are listed.
            String id = String.valueOf(getIntent().getIntExtra("id", 0));
            if (getIntent().getBooleanExtra("from_shop", false)) {
                filters.put("shopCategory", id);
                filters.put("shop", getIntent().getStringExtra("shop_id"));
            } else {
                filters.put("category", id);
            }
        }
        return filters;
    }

    /**
     * Hook for subclasses; SecondCategoryActivity returns a ChildProductGridFragment here and
     * replaces filters() with a single "second" entry.
     */
    protected ChildProductListFragment createFragment() {
        return new ChildProductListFragment();
    }

    /** Shows how many pieces the cart holds. */
    public void refreshCartCount() {
        // Sums the piece counts of every cart line, across all shops: lines with counts 2 and 3
        // show "5", and an empty cart shows "0".
        int count = 0;
        for (ProductData item : CartStorage.getInstance(this).getItems()) {
            count += item.getCount();
        }
        cartCountText.setText(String.valueOf(count));
    }
}
