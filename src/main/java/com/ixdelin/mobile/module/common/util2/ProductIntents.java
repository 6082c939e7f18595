/*
 * Builds, without starting it, an explicit intent to ProductDetailActivity that carries the
 * product id as a String extra under "id".
 */
package com.ixdelin.mobile.module.common.util2;

import android.content.Context;
import android.content.Intent;

import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;

/**
 * The intent that opens a product's detail screen.
 */
public class ProductIntents {

    public static Intent create(Context context, String productId) {
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("id", productId);
        return intent;
    }
}
