package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.cart.CartStorage;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.activities.BaseActivity;

/**
 * A business screen that shows how many pieces the cart holds (in the action bar's subtitle);
 * the purchase sheet calls refreshCartCount after adding to the cart. An extra "title" becomes
 * the screen's title. A BaseActivity, so its screens can share (ShareHelper).
 */
public class CartCountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("title") != null) {
            setTitle(getIntent().getStringExtra("title"));
        }
        refreshCartCount();
    }

    public void refreshCartCount() {
        int count = 0;
        for (ProductData item : CartStorage.getInstance(this).getItems()) {
            count += item.getCount();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(getString(R.string.business_cart_count, count));
        }
    }
}
