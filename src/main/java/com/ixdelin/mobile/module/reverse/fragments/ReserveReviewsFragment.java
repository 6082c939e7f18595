/*
 * Builds an item screen's reviews page from one request. onCreateView inflates the list and asks
 * ReserveApi for page 0 with size 2. When the reply comes, it gives CommentListAdapter those
 * reviews together with the total count. newInstance stores the item id in the arguments, and
 * onCreateView reads it back from there.
 */
package com.ixdelin.mobile.module.reverse.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.CommentListAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApi;

/**
 * The item screen's reviews page: the two newest reviews of the item of argument "id", with the
 * count and the way to all of them.
 */
public class ReserveReviewsFragment extends Fragment {

    public static ReserveReviewsFragment newInstance(String itemId) {
        Bundle args = new Bundle();
        args.putString("id", itemId);
        ReserveReviewsFragment fragment = new ReserveReviewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RecyclerView commentsView = (RecyclerView) inflater.inflate(R.layout.mreserve_fragment_reviews, container, false);
        commentsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final String itemId = getArguments().getString("id");
        // Page 0 with size 2 holds the first two reviews. The view is returned at once and gets
        // its adapter only when the reply arrives.
        ReserveApi.getInstance().getReviews(itemId, 0, 2, new ReserveApi.ReserveCallback<MaxResponse<Comment>>() {
            @Override
            public void onSuccess(MaxResponse<Comment> page) {
                // The view's own context is used because getActivity() returns null if the
                // fragment was detached before the reply arrived.
                commentsView.setAdapter(new CommentListAdapter(page.getResults(), itemId, page.getCount(), commentsView.getContext()));
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.log("reviews: " + t);
            }
        });
        return commentsView;
    }
}
