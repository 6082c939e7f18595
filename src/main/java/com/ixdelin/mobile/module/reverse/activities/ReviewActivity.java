/*
 * Shows an item's reviews in a list that grows one page at a time. onCreate hands the shared
 * comments list to a ReviewPagingAdapter and loads the first page. Each load-more request from the
 * adapter calls loadPage again. Each page is asked of ReserveApi.getReviews with PAGE_SIZE
 * reviews, and each reply is appended, so requests go to page 0, then 1, then 2.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.ReviewPagingAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApi;

import java.util.ArrayList;
import java.util.List;

/**
 * All reviews of the reservation item of extra "id", a page at a time: the next page loads when
 * the list is scrolled to its end.
 */
public class ReviewActivity extends BaseActivity {

    private static final int PAGE_SIZE = 10;

    /**
     * The adapter gets this same list instance, so new reviews appear by appending them here and
     * then calling notifyDataSetChanged.
     */
    private final List<Comment> comments = new ArrayList<>();
    private ReviewPagingAdapter adapter;
    private String itemId;
    /**
     * The next page to ask for. It starts at 0 and rises only after a successful reply, so after
     * two loads it is 2 and the list holds up to 20 reviews.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_list);
        setTitle(R.string.activity_reserve_review_title);
        itemId = getIntent().getStringExtra("id");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReviewPagingAdapter(this, comments, recyclerView);
        adapter.setLoadMoreListener(new ReviewPagingAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage();
            }
        });
        recyclerView.setAdapter(adapter);
        loadPage();
    }

    private void loadPage() {
        ReserveApi.getInstance().getReviews(itemId, page, PAGE_SIZE, new ReserveApi.ReserveCallback<MaxResponse<Comment>>() {
            @Override
            public void onSuccess(MaxResponse<Comment> result) {
                page++;
                comments.addAll(result.getResults());
                adapter.notifyDataSetChanged();
                adapter.setLoaded();
            }

            @Override
            public void onFail(Throwable t) {
                // page is left as it was, so the next loadPage call asks for the same page again.
                adapter.setLoaded();
                LogUtils.showError(ReviewActivity.this, t);
            }
        });
    }
}
