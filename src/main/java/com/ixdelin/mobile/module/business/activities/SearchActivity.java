package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.os.Bundle;

import com.ixdelin.mobile.module.common.models.Product;

/**
 * The product search screen. A product picked from its results opens the product.
 */
public class SearchActivity extends CartCountActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshCartCount();
    }

    public void onProductSelected(Product product) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("id", product.getId());
        startActivity(intent);
    }
}
