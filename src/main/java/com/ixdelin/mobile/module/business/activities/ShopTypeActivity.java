/*
 * Shows the sub-categories of one shop category as a vertical list. onCreate reads the shop and
 * category from intent extras and attaches an adapter to an empty list. It then asks BusinessApi
 * for the categories and fills that list when they arrive.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapter.ShopCategoryAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.util2.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub-categories of a shop category: extras "intent_key_mall_id" the shop,
 * "intent_key_category_id" and "intent_key_category_name" the category.
 */
public class ShopTypeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_recycler);
        setTitle(getIntent().getStringExtra("intent_key_category_name"));
        String shopId = getIntent().getStringExtra("intent_key_mall_id");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list is final so the callback below can add to it, and it is handed to the adapter
        // before any data arrives.
        final List<ProductType> types = new ArrayList<>();
        final ShopCategoryAdapter adapter = new ShopCategoryAdapter(this, types);
        adapter.setShopId(shopId);
        recyclerView.setAdapter(adapter);

        BusinessApi.getInstance().getShopCategories(shopId, getIntent().getStringExtra("intent_key_category_id"),
                new BusinessApi.ApiCallback<List<ProductType>>() {
                    @Override
                    public void onSuccess(List<ProductType> result) {
                        // Results are appended to the list given to the adapter, and
                        // notifyDataSetChanged then redraws the rows.
                        types.addAll(result);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(Throwable t) {
                        // On failure the list stays empty and only the error is shown.
                        LogUtils.showError(ShopTypeActivity.this, t);
                    }
                });
    }
}
