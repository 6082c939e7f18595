package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixdelin.mobile.module.business.models.ProductData;

/**
 * Order confirmation: the cart's lines of a shop (extras "mall_id", "freight_id"), or one product
 * bought at once (extra "intent_key_product_data", a ProductData).
 */
public class OrderConfirmActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProductData data = (ProductData) getIntent().getSerializableExtra("intent_key_product_data");
        if (data != null) {
            setTitle(data.getTitle());
        }
    }
}
