package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.business.adapter.ProductListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.base.BaseNetworkFragment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.util2.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Products as a one-column list: those the "filters" argument selects (see
 * BusinessApi.getCatalogProducts), in the order setSort gives.
 */
public class ChildProductListFragment extends BaseNetworkFragment {

    protected final List<Product> products = new ArrayList<>();
    protected RecyclerView.Adapter adapter;
    private String sort = "";

    public static Bundle arguments(HashMap<String, String> filters) {
        Bundle args = new Bundle();
        args.putSerializable("filters", filters);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(createLayoutManager());
        adapter = createAdapter();
        list.setAdapter(adapter);
        load();
        return list;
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
        load();
    }

    @SuppressWarnings("unchecked")
    private void load() {
        if (!checkNetwork()) {
            return;
        }
        HashMap<String, String> filters = (HashMap<String, String>) getArguments().getSerializable("filters");
        BusinessApi.getInstance().getCatalogProducts(filters, sort, 0, 100, new BusinessApi.ApiCallback<MaxResponse<Product>>() {
            @Override
            public void onSuccess(MaxResponse<Product> page) {
                products.clear();
                products.addAll(page.getResults());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(getContext(), t);
            }
        });
    }

    /** The cart changed: rows showing cart state are drawn again. */
    public void refreshCart() {
        adapter.notifyDataSetChanged();
    }
}
