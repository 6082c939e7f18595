/*
 * Lists a product's reviews under filter tabs whose counts come from the server. onCreate fetches
 * the counts first. Only once they arrive are the tabs updated and reviews loaded with type 100.
 * After that, each tab the adapter reports as selected loads again with its own type. Every load
 * replaces the contents of the shared comments list that the adapter displays.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapter.ReviewTabAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.util2.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All reviews of the product of extra "id", with the filter tags (all, with pictures, good,
 * normal, bad) and their counts above them; a tag shows only its reviews.
 */
public class ReviewActivity extends AppCompatActivity implements ReviewTabAdapter.TabSelectListener {

    private String productId;
    /**
     * The adapter holds this same list, so it is cleared and refilled rather than replaced, and
     * the adapter is then notified.
     */
    private final List<Comment> comments = new ArrayList<>();
    private ReviewTabAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_recycler);
        setTitle(R.string.activity_review_title);
        productId = getIntent().getStringExtra("id");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReviewTabAdapter(this, comments);
        adapter.setTabListener(this);
        recyclerView.setAdapter(adapter);

        BusinessApi.getInstance().getReviewCounts(productId, new BusinessApi.ApiCallback<HashMap<String, Integer>>() {
            @Override
            public void onSuccess(HashMap<String, Integer> counts) {
                adapter.updateCounts(counts);
                // Reviews load only after the counts succeed; if the count request fails, the
                // error shows and no reviews are requested.
                loadReviews(100);
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(ReviewActivity.this, t);
            }
        });
    }

    @Override
    public void onTabSelected(int type) {
        loadReviews(type);
    }

    private void loadReviews(int type) {
        BusinessApi.getInstance().getReviews(productId, type, 0, 100, new BusinessApi.ApiCallback<MaxResponse<Comment>>() {
            @Override
            public void onSuccess(MaxResponse<Comment> page) {
                // Each response replaces the whole list, so the list shows whichever response
                // arrived last.
                comments.clear();
                comments.addAll(page.getResults());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(ReviewActivity.this, t);
            }
        });
    }
}
