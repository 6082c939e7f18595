/*
 * Shows a two-pane catalog: first-level categories fetched with BusinessApi.getCategories, and
 * beside them the page of the chosen category, fetched with getCategoryPage. Both adapters are
 * handed the fragment's own lists, so each reply is written into those lists with clear and addAll
 * and then announced with notifyDataSetChanged. The first category's page loads as soon as the
 * categories arrive, and the cart badge sums piece counts from CartStorage.
 */
package com.ixdelin.mobile.module.business.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapter.FirstCategoryAdapter;
import com.ixdelin.mobile.module.business.adapter.MultiItemAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.cart.CartStorage;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.base.BaseNetworkFragment;
import com.ixdelin.mobile.module.common.models.MultiplyItem;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.util2.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The category page: the first-level categories on the left; the chosen one's page on the right
 * (MultiItemAdapter: its banners, the grid of its second-level categories, a few products of each);
 * and the number of pieces in the cart.
 */
public class BusinessProductCategoryFragment extends BaseNetworkFragment {

    /**
     * Shared with firstAdapter by reference; a clicked position indexes into it, so it must stay
     * in step with what the adapter shows.
     */
    private final List<ProductType> types = new ArrayList<>();
    private FirstCategoryAdapter firstAdapter;
    /**
     * Filled only by loadPage. Each reply replaces the whole page, so the last reply to arrive is
     * the one shown.
     */
    private final List<MultiplyItem> page = new ArrayList<>();
    private MultiItemAdapter pageAdapter;
    private TextView cartCountText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mbusiness_fragment_product_category, container, false);
        cartCountText = (TextView) root.findViewById(R.id.cart_count);

        RecyclerView firstList = (RecyclerView) root.findViewById(R.id.first_category_list);
        firstList.setLayoutManager(new LinearLayoutManager(getContext()));
        firstAdapter = new FirstCategoryAdapter(getContext(), types);
        firstAdapter.setOnItemClickListener(new FirstCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Each click starts a new request even if that category is already shown.
                loadPage(types.get(pos));
            }
        });
        firstList.setAdapter(firstAdapter);

        RecyclerView pageList = (RecyclerView) root.findViewById(R.id.category_page);
        pageList.setLayoutManager(new LinearLayoutManager(getContext()));
        pageAdapter = new MultiItemAdapter(getContext(), page);
        pageList.setAdapter(pageAdapter);

        // Without a network neither list is requested, but the cart badge below is still filled.
        if (checkNetwork()) {
            BusinessApi.getInstance().getCategories(new BusinessApi.ApiCallback<List<ProductType>>() {
                @Override
                public void onSuccess(List<ProductType> result) {
                    types.clear();
                    types.addAll(result);
                    firstAdapter.notifyDataSetChanged();
                    // An empty category list loads no page, leaving the right pane empty.
                    if (!types.isEmpty()) {
                        loadPage(types.get(0));
                    }
                }

                @Override
                public void onFail(Throwable t) {
                    LogUtils.showError(getContext(), t);
                }
            });
        }
        refreshCartCount();
        return root;
    }

    @Override
    public void onDestroyView() {
        // Stops the page adapter's timer before the base class tears the view down.
        pageAdapter.cancelTimer();
        super.onDestroyView();
    }

    private void loadPage(ProductType type) {
        if (!checkNetwork()) {
            return;
        }
        BusinessApi.getInstance().getCategoryPage(type.getId(), new BusinessApi.ApiCallback<List<MultiplyItem>>() {
            @Override
            public void onSuccess(List<MultiplyItem> result) {
                page.clear();
                page.addAll(result);
                pageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(getContext(), t);
            }
        });
    }

    /** Shows how many pieces the cart holds. */
    public void refreshCartCount() {
        // Returns early when called before onCreateView has found the badge view.
        if (cartCountText == null) {
            return;
        }
        int count = 0;
        // Sums pieces, not lines: two lines of 2 and 3 pieces show "5", and an empty cart shows
        // "0".
        for (ProductData item : CartStorage.getInstance(getContext()).getItems()) {
            count += item.getCount();
        }
        cartCountText.setText(String.valueOf(count));
    }
}
