/*
 * Searches products by keyword and shows them in an AreaProductAdapter that lays them out one or
 * two to a row. The grid's span lookup reads the layout field on every measure, so showLayout only
 * rereads the stored choice and notifies the adapter. The adapter also has a header row, shown
 * when a search returns nothing, and a footer area filled from the server's "search_result" area.
 * Each search stores its keyword through MallSearchHistory before the request, and the history
 * chips are rebuilt from that store. Tapping a chip fills the input and searches again.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapter.AreaProductAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.cart.CartStorage;
import com.ixdelin.mobile.module.business.cart.MallSearchHistory;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.widget.FlowLayout;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.util2.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Product search: the products whose title holds the keyword, in the layout last chosen with the
 * list/grid switch (MallSearchHistory); with none, a "nothing found" row. The search-result
 * recommendation area follows them. A tapped product opens its detail. The last keywords show
 * above; a tap searches one again.
 */
public class SearchActivity extends AppCompatActivity {

    /**
     * Shared with the adapter, so search results replace its contents in place.
     */
    private final ArrayList<Product> products = new ArrayList<>();
    private AreaProductAdapter adapter;
    private EditText keywordInput;
    private TextView cartCountText;
    private FlowLayout historyView;
    private TextView layoutSwitch;
    /**
     * Copied from MallSearchHistory in showLayout; the span lookup reads it each time a row is
     * measured.
     */
    private int layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_search);
        keywordInput = (EditText) findViewById(R.id.search_input);
        cartCountText = (TextView) findViewById(R.id.cart_count);

        adapter = new AreaProductAdapter(this, products, true);
        RecyclerView list = (RecyclerView) findViewById(R.id.recycler_view);
        // Always two spans per row: the one-column layout comes from giving every row both spans,
        // not from changing the manager.
        final GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // one-column rows, the no-result row and the area take the whole width
                return layout == 0 || adapter.isHeader(position) || adapter.isFooter(position) ? 2 : 1;
            }
        });
        list.setLayoutManager(manager);
        list.setAdapter(adapter);
        layoutSwitch = (TextView) findViewById(R.id.search_layout_switch);
        layoutSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored choice flips first, then showLayout reads it back, so the field, the
                // adapter and the switch text all follow the store.
                MallSearchHistory.setLayout(SearchActivity.this, layout == 0 ? 1 : 0);
                showLayout();
            }
        });
        showLayout();

        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(keywordInput.getText().toString().trim());
            }
        });
        historyView = (FlowLayout) findViewById(R.id.search_history);
        findViewById(R.id.search_history_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MallSearchHistory.clearHistory(SearchActivity.this);
                showHistory();
            }
        });
        showHistory();
        // The area loads independently of any search; a failure is only logged, and results then
        // show without it.
        BusinessApi.getInstance().getArea("search_result", new BusinessApi.ApiCallback<Area>() {
            @Override
            public void onSuccess(Area area) {
                adapter.setArea(area);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.log("no search_result area: " + t);
            }
        });
        refreshCartCount();
    }

    /** The results in the layout last chosen (0 a list, 1 a grid); the switch offers the other. */
    private void showLayout() {
        layout = MallSearchHistory.getLayout(this);
        adapter.setLoadState(layout);
        layoutSwitch.setText(layout == 0 ? R.string.activity_search_layout_grid : R.string.activity_search_layout_list);
        // Notifying re-lays out every row, so the span lookup runs again with the new layout value
        // and rows switch between one and two columns.
        adapter.notifyDataSetChanged();
    }

    private void search(String keyword) {
        // The button handler trims the input first, so a blank or whitespace-only entry neither
        // searches nor enters the history.
        if (keyword.isEmpty()) {
            return;
        }
        // The keyword is stored and the chips rebuilt before the request, so it appears in the
        // history even if the search fails.
        MallSearchHistory.saveKeyword(this, keyword);
        showHistory();
        HashMap<String, String> filters = new HashMap<>();
        filters.put("keyword", keyword);
        BusinessApi.getInstance().getCatalogProducts(filters, "", 0, 100, new BusinessApi.ApiCallback<MaxResponse<Product>>() {
            @Override
            public void onSuccess(MaxResponse<Product> page) {
                products.clear();
                products.addAll(page.getResults());
                // The nothing-found header shows only when this response has no results; a later
                // non-empty response hides it again.
                adapter.setHeaderVisible(products.isEmpty());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(SearchActivity.this, t);
            }
        });
    }

    private void showHistory() {
        // All chips are removed and rebuilt from the stored history on every call.
        historyView.removeAllViews();
        for (final String keyword : MallSearchHistory.getHistory(this)) {
            TextView chip = (TextView) getLayoutInflater().inflate(R.layout.mbusiness_view_attr, historyView, false);
            chip.setText(keyword);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Filling the input keeps it matching the search; search then saves the
                    // keyword again, which rebuilds these chips.
                    keywordInput.setText(keyword);
                    search(keyword);
                }
            });
            historyView.addView(chip);
        }
    }

    /** A result row was tapped: its detail opens. */
    public void onProductSelected(Product product) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("id", product.getId());
        startActivity(intent);
    }

    /** Shows how many pieces the cart holds. */
    public void refreshCartCount() {
        // The same count as ProductsActivity: every cart line's pieces summed, from all shops.
        int count = 0;
        for (ProductData item : CartStorage.getInstance(this).getItems()) {
            count += item.getCount();
        }
        cartCountText.setText(String.valueOf(count));
    }
}
