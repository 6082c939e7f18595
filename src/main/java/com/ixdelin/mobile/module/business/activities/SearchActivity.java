package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;

import com.ixdelin.mobile.module.common.models.Product;

/**
 * The product search screen. A product picked from its results opens the product.
 */
public class SearchActivity extends CartCountActivity {

    public void onProductSelected(Product product) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("id", product.getId());
        startActivity(intent);
    }
}
