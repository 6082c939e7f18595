package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.BusinessResources;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.MemberPriceUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.squareup.picasso.Picasso;

/**
 * A product: extra "id", loaded from the server.
 */
public class ProductDetailActivity extends CartCountActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResources.layout.mbusiness_activity_product_detail);
        BusinessApi.getInstance().getProduct(getIntent().getStringExtra("id"), new BusinessApi.ApiCallback<Product>() {
            @Override
            public void onSuccess(Product product) {
                setTitle(product.getTitle());
                ((TextView) findViewById(BusinessResources.id.product_title)).setText(product.getTitle());
                TextView price = (TextView) findViewById(BusinessResources.id.product_price);
                price.setText(getString(BusinessResources.string.product_price, PriceUtils.formatPrice(
                        MemberPriceUtils.getMemberPrice(ProductDetailActivity.this, product.getMemberPriceMap(), product.getPrice()))));
                PriceUtils.applyPriceStyle(price);
                if (product.getMall() != null) {
                    ((TextView) findViewById(BusinessResources.id.mall_title)).setText(product.getMall().getName());
                }
                Picasso.with(ProductDetailActivity.this).load(ImageUrlUtils.getResizedUrl(ProductDetailActivity.this, product.getCoverIcon(), -1, 300))
                        .placeholder(BusinessResources.mipmap.def_item_details).into((ImageView) findViewById(BusinessResources.id.product_image));
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(ProductDetailActivity.this, t);
            }
        });
    }

    /** Shows the detail part of that index; this screen has no tabs, so 2 (reviews) opens them. */
    public void showTab(int index) {
        if (index == 2) {
            startActivity(new Intent(this, ReviewActivity.class).putExtra("id", getIntent().getStringExtra("id")));
        }
    }
}
