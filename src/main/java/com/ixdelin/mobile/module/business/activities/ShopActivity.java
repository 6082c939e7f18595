package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.BusinessResources;
import com.ixdelin.mobile.module.business.adapter.CategoryAdapter;
import com.ixdelin.mobile.module.business.adapter.GridPagerAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.BusinessShop;
import com.ixdelin.mobile.module.business.models.ShopCategory;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.support.activities.CustomerServiceActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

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
                showCategories(shop.getCategories());
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(ShopActivity.this, t);
            }
        });
    }

    /** The shop's customer service opens from the action bar. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, BusinessResources.id.menu_customer_service, Menu.NONE, BusinessResources.string.msupport_customer_service);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == BusinessResources.id.menu_customer_service) {
            startActivity(new Intent(this, CustomerServiceActivity.class).putExtra("mall_id", getIntent().getStringExtra("id")));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The shop's categories, eight to a page of four columns. */
    private void showCategories(ArrayList<ShopCategory> categories) {
        if (categories == null || categories.isEmpty()) {
            return;
        }
        List<GridView> pages = new ArrayList<>();
        for (int page = 0; page * 8 < categories.size(); page++) {
            GridView grid = new GridView(this);
            grid.setNumColumns(4);
            grid.setAdapter(new CategoryAdapter(this, categories, page));
            pages.add(grid);
        }
        ViewPager pager = (ViewPager) findViewById(BusinessResources.id.shop_category_pager);
        pager.setAdapter(new GridPagerAdapter(pages));
        pager.setVisibility(View.VISIBLE);
    }
}
