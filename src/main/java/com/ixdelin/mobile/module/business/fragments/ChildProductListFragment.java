/*
 * Shows catalogue products in a RecyclerView whose layout manager and adapter come from two
 * overridable factories, which lets a subclass swap in a grid. load fetches products for the
 * stored filters and the current sort, then refills the products list in place, because the
 * adapter holds that same list. When the filters name a category, its second-level categories are
 * fetched separately and a sticky-header decoration is added over the same list. setSort triggers
 * a new load, and refreshCart only redraws.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.business.adapter.ProductHeaderAdapter;
import com.ixdelin.mobile.module.business.adapter.ProductListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.base.BaseNetworkFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.widget.stickyheader.StickyHeaderDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Products as a one-column list: those the "filters" argument selects (see
 * BusinessApi.getCatalogProducts), in the order setSort gives. A first-level "category"'s products
 * come grouped by its second-level categories, whose names head the groups.
 */
public class ChildProductListFragment extends BaseNetworkFragment {

    /**
     * Final and only ever refilled in place: the adapter and the header adapter both keep this
     * exact list, so replacing it would leave them showing stale data.
     */
    protected final List<Product> products = new ArrayList<>();
    protected RecyclerView.Adapter adapter;
    /**
     * Sent with every load; setSort replaces it and reloads.
     */
    private String sort = "";

    /**
     * Callers must set this bundle as the fragment's arguments, because filters() reads it back
     * with no fallback.
     */
    public static Bundle arguments(HashMap<String, String> filters) {
        Bundle args = new Bundle();
        args.putSerializable("filters", filters);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(createLayoutManager());
        // The adapter exists before load starts, so the success callback always has something to
        // notify.
        adapter = createAdapter();
        list.setAdapter(adapter);
        load();
        String category = filters().get("category");
        if (category != null) {
            // The category value must be a decimal integer string; anything else makes
            // Integer.parseInt throw here.
            addCategoryHeaders(list, Integer.parseInt(category));
        }
        return list;
    }

    private void addCategoryHeaders(final RecyclerView list, int category) {
        BusinessApi.getInstance().getSecondCategories(category, new BusinessApi.ApiCallback<List<SecondCategory>>() {
            @Override
            public void onSuccess(List<SecondCategory> seconds) {
                // The header adapter groups the shared products list by these categories. Until
                // this answer arrives the list has no headers, and on failure it never gets any.
                list.addItemDecoration(new StickyHeaderDecoration(new ProductHeaderAdapter(getContext(), products, seconds)));
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.log("no sub-categories: " + t);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, String> filters() {
        // Unchecked cast: the value was stored by arguments() as a HashMap of strings.
        return (HashMap<String, String>) getArguments().getSerializable("filters");
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    protected RecyclerView.Adapter createAdapter() {
        return new ProductListAdapter(getContext(), products, 1);
    }

    /** Shows the products again in the order of a SortAdapter value. */
    public void setSort(String sort) {
        this.sort = sort;
        // Loading again replaces the shown products with the server's result for the new order.
        load();
    }

    private void load() {
        if (!checkNetwork()) {
            return;
        }
        BusinessApi.getInstance().getCatalogProducts(filters(), sort, 0, 100, new BusinessApi.ApiCallback<MaxResponse<Product>>() {
            @Override
            public void onSuccess(MaxResponse<Product> page) {
                // The list is cleared and refilled in place rather than replaced, so it matches
                // the latest response and the adapter keeps the same list.
                products.clear();
                products.addAll(page.getResults());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable t) {
                // On failure the error is shown and the previous products stay in place.
                LogUtils.showError(getContext(), t);
            }
        });
    }

    /** The cart changed: rows showing cart state are drawn again. */
    public void refreshCart() {
        // Every row is redrawn from the products already held, with no new request.
        adapter.notifyDataSetChanged();
    }
}
