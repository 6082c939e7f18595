package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.BusinessResources;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.BusinessShop;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.squareup.picasso.Picasso;

/**
 * A shop: extra "id" (its objectId), loaded from the server. Also opened by the route
 * {@code <app_id>://module.business.shop} with the same extra.
 */
public class ShopActivity extends CartCountActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BusinessResources.layout.mbusiness_activity_shop);
        BusinessApi.getInstance().getShop(getIntent().getStringExtra("id"), new BusinessApi.ApiCallback<BusinessShop>() {
            @Override
            public void onSuccess(BusinessShop shop) {
                setTitle(shop.getName());
                ((TextView) findViewById(BusinessResources.id.shop_name)).setText(shop.getName());
                ((TextView) findViewById(BusinessResources.id.shop_address)).setText(shop.getAddress());
                ((RatingBar) findViewById(BusinessResources.id.shop_rating)).setRating(shop.getScore());
                Picasso.with(ShopActivity.this).load(ImageUrlUtils.getResizedUrl(ShopActivity.this, shop.getLogo(), 82, 82))
                        .placeholder(BusinessResources.mipmap.def_item).into((ImageView) findViewById(BusinessResources.id.shop_logo));
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(ShopActivity.this, t);
            }
        });
    }
}
