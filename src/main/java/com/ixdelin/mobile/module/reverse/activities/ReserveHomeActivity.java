/*
 * Builds the reservation home from three independent requests, one per list. show first gives each
 * list its adapter and an empty backing list. Each response then goes through fill, which replaces
 * that list and notifies its adapter. A failed category load shows the error, while a failed area
 * load is only logged and leaves that list empty. The search and all-categories buttons only start
 * other activities.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixdelin.mobile.module.business.adapters.ReserveCategoryAdapter;
import com.ixdelin.mobile.module.business.adapters.ReserveHotAdapter;
import com.ixdelin.mobile.module.business.adapters.ReserveNewAdapter;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.api.ReserveApi;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The reservation home: the top categories as tiles (a tile opens its items), the hot items (area
 * homePageBottom) and the new items (area newArea), each opening the item; the search and the
 * whole category tree open from it.
 */
public class ReserveHomeActivity extends BaseActivity {

    /**
     * Backing lists: each is handed to its adapter in onCreate and replaced by fill.
     */
    private final ArrayList<ReserveCategory> categories = new ArrayList<>();
    private final ArrayList<ReserveItem> hotItems = new ArrayList<>();
    private final ArrayList<ReserveItem> newItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_home);
        setTitle(R.string.reserve_home_title);

        // show returns the adapter so the callbacks below can notify it; the tile grid has four
        // columns.
        final RecyclerView.Adapter tiles = show(R.id.reserve_categories, new ReserveCategoryAdapter(true, categories), new GridLayoutManager(this, 4));
        final RecyclerView.Adapter hot = show(R.id.reserve_hot, new ReserveHotAdapter(false, hotItems), new LinearLayoutManager(this));
        final RecyclerView.Adapter news = show(R.id.reserve_new, new ReserveNewAdapter(newItems), new LinearLayoutManager(this));
        // A null parent asks for the top categories.
        ReserveApi.getInstance().getCategories(null, new ReserveApi.ReserveCallback<ArrayList<ReserveCategory>>() {
            @Override
            public void onSuccess(ArrayList<ReserveCategory> result) {
                fill(categories, result, tiles);
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(ReserveHomeActivity.this, t);
            }
        });
        // The "homePageBottom" area carries the hot items in its result's homePageBottom list.
        ReserveApi.getInstance().getArea("homePageBottom", new ReserveApi.ReserveCallback<ReserveArea>() {
            @Override
            public void onSuccess(ReserveArea area) {
                fill(hotItems, area.getResult().getHomePageBottomResults(), hot);
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.log("hot items: " + t);
            }
        });
        // The "newArea" area carries its items in its result's newArea list.
        ReserveApi.getInstance().getArea("newArea", new ReserveApi.ReserveCallback<ReserveArea>() {
            @Override
            public void onSuccess(ReserveArea area) {
                fill(newItems, area.getResult().getNewAreaResults(), news);
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.log("new items: " + t);
            }
        });

        findViewById(R.id.reserve_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ReserveHomeActivity.this, ReserveSearchActivity.class));
            }
        });
        findViewById(R.id.reserve_all_categories).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No "id" extra is passed, so the category page asks for the categories under a
                // null parent, which are the top ones.
                startActivity(new Intent(ReserveHomeActivity.this, ReserveFirstCategoryActivity.class)
                        .putExtra("title", getString(R.string.reserve_all_categories)));
            }
        });
    }

    /**
     * Attaches a layout manager and an adapter to the list with the given id, and hands the
     * adapter back.
     */
    private RecyclerView.Adapter show(int listId, RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        RecyclerView list = (RecyclerView) findViewById(listId);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        return adapter;
    }

    /**
     * Replaces the list's contents with items and redraws it. Clearing first makes each call a
     * full replacement, and a null items simply empties the list.
     */
    private static <T> void fill(List<T> list, List<T> items, RecyclerView.Adapter adapter) {
        list.clear();
        if (items != null) {
            list.addAll(items);
        }
        adapter.notifyDataSetChanged();
    }
}
