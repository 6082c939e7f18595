/*
 * Runs a keyword search over reservation items and keeps the keyword history up to date. onCreate
 * wires the search and clear-history buttons, loads the searchPageBottom area into the same
 * adapter as the results, and draws the history. search ignores an empty keyword; otherwise it
 * saves the keyword, redraws the history and replaces the results. The "nothing found" header
 * shows exactly when the result is empty.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.adapter.ReserveListAdapter;
import com.ixdelin.mobile.module.business.cart.ReserveSearchHistory;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.api.ReserveApi;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.ArrayList;

/**
 * Reservation search: the keywords searched before (newest first; a tap searches one again), the
 * items whose name or subtitle holds the keyword or, with none, a "nothing found" row, and the
 * searchPageBottom area below them.
 */
public class ReserveSearchActivity extends BaseActivity {

    /**
     * The results, handed to ReserveListAdapter and replaced on each search.
     */
    private final ArrayList<ReserveItem> items = new ArrayList<>();
    private ReserveListAdapter adapter;
    private EditText keywordInput;
    private LinearLayout historyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_search);
        keywordInput = (EditText) findViewById(R.id.search_input);
        historyLayout = (LinearLayout) findViewById(R.id.search_history);

        adapter = new ReserveListAdapter(this, items);
        RecyclerView list = (RecyclerView) findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is trimmed, so input made only of spaces counts as empty.
                search(keywordInput.getText().toString().trim());
            }
        });
        findViewById(R.id.history_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing changes only the stored history; the results on screen stay.
                ReserveSearchHistory.clearHistory(ReserveSearchActivity.this);
                showHistory();
            }
        });
        ReserveApi.getInstance().getArea("searchPageBottom", new ReserveApi.ReserveCallback<ReserveArea>() {
            @Override
            public void onSuccess(ReserveArea area) {
                // The area and the results share one adapter; the area loads once, whatever is
                // searched.
                adapter.setArea(area);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.log("no searchPageBottom area: " + t);
            }
        });
        showHistory();
    }

    private void showHistory() {
        // Rebuilt from scratch on each call, one row per stored keyword, in the order the history
        // returns them.
        historyLayout.removeAllViews();
        for (final String keyword : ReserveSearchHistory.getHistory(this)) {
            TextView view = new TextView(this);
            view.setText(keyword);
            // The padding is in pixels: 8 above and 8 below each row.
            view.setPadding(0, 8, 0, 8);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped keyword fills the input box so it shows what is being searched,
                    // and the search saves it again.
                    keywordInput.setText(keyword);
                    search(keyword);
                }
            });
            historyLayout.addView(view);
        }
    }

    private void search(String keyword) {
        // An empty keyword is neither saved nor searched.
        if (keyword.isEmpty()) {
            return;
        }
        // Saved before the request, so a failed search still enters the history.
        ReserveSearchHistory.saveKeyword(this, keyword);
        showHistory();
        ReserveApi.getInstance().search(keyword, new ReserveApi.ReserveCallback<ArrayList<ReserveItem>>() {
            @Override
            public void onSuccess(ArrayList<ReserveItem> result) {
                items.clear();
                items.addAll(result);
                // The header is the "nothing found" row, shown only for an empty result.
                adapter.setHeaderVisible(items.isEmpty());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(ReserveSearchActivity.this, t);
            }
        });
    }
}
