package com.ixdelin.mobile.module.common.util2;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the business module's product detail screen, named here so the common module does not
 * depend on the business module's classes.
 */
public class ProductNavigator {

    static final String PRODUCT_DETAIL = "com.ixdelin.mobile.module.business.activities.ProductDetailActivity";

    public static void openProduct(Context context, String productId) {
        Intent intent = new Intent().setClassName(context, PRODUCT_DETAIL);
        intent.putExtra("id", productId);
        context.startActivity(intent);
    }

    /** A shop's product: the detail screen shows the shop's own product by the same id. */
    public static void openMallProduct(Context context, String productId) {
        openProduct(context, productId);
    }
}
