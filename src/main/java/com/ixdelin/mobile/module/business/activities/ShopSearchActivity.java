/*
 * Searches shops by keyword and lists them through ShopListAdapter. A search first stores the
 * keyword with ShopSearchHistory and rebuilds the history rows. It then calls searchShops and
 * replaces the shared shops list with the results. History rows are plain TextViews made in code;
 * tapping one puts its keyword in the input and runs the same search. The clear button empties the
 * store and rebuilds the rows.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapter.ShopListAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.cart.ShopSearchHistory;
import com.ixdelin.mobile.module.business.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.util2.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shop search: the shops whose name holds the keyword; a tapped shop opens. The keywords searched
 * are kept (ShopSearchHistory) and listed; a tapped one is searched again.
 */
public class ShopSearchActivity extends AppCompatActivity {

    /**
     * The adapter holds this list, so results are swapped in with clear and addAll, followed by a
     * notify.
     */
    private final List<BusinessShop> shops = new ArrayList<>();
    private ShopListAdapter adapter;
    private EditText keywordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_shop_search);
        setTitle(R.string.business_shop_search_title);
        keywordInput = (EditText) findViewById(R.id.search_input);
        adapter = new ShopListAdapter(shops, this);
        RecyclerView list = (RecyclerView) findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(keywordInput.getText().toString().trim());
            }
        });
        findViewById(R.id.shop_search_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopSearchHistory.clearHistory(ShopSearchActivity.this);
                showHistory();
            }
        });
        showHistory();
    }

    private void showHistory() {
        // Looked up on every call rather than kept in a field; all rows are removed and rebuilt
        // from the stored history.
        LinearLayout history = (LinearLayout) findViewById(R.id.shop_search_history);
        history.removeAllViews();
        for (final String keyword : ShopSearchHistory.getHistory(this)) {
            TextView item = new TextView(this);
            item.setText(keyword);
            // setPadding takes pixels, not density-independent units.
            item.setPadding(0, 12, 0, 12);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keywordInput.setText(keyword);
                    search(keyword);
                }
            });
            history.addView(item);
        }
    }

    private void search(String keyword) {
        // The button trims the input first, so blank entries neither search nor enter the history;
        // a history keyword is passed exactly as stored.
        if (keyword.isEmpty()) {
            return;
        }
        // Saved and redrawn before the request, so the keyword stays in the history even when the
        // search fails.
        ShopSearchHistory.saveKeyword(this, keyword);
        showHistory();
        BusinessApi.getInstance().searchShops(keyword, new BusinessApi.ApiCallback<MaxResponse<BusinessShop>>() {
            @Override
            public void onSuccess(MaxResponse<BusinessShop> page) {
                // Earlier results are cleared only on success; a failed search leaves them in
                // place and shows the error.
                shops.clear();
                shops.addAll(page.getResults());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(ShopSearchActivity.this, t);
            }
        });
    }
}
