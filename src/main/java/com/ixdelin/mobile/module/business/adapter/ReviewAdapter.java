/*
 * Shows a list of review comments and asks for the next page through a Callback when the user
 * scrolls down to the end. The constructor attaches a scroll listener to the given RecyclerView,
 * which must already have a LinearLayoutManager, and registers an observer on this adapter. The
 * listener and the observer share isLoading, so only one request is made until the caller calls
 * notifyDataSetChanged. bindReview fills each row with the score, a masked or plain user name, the
 * content, the formatted time, optional custom attributes and a picture grid that opens a slide
 * viewer.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.cart.Callback;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.adapter.PicGridAdapter;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.util2.NameMasker;
import com.ixdelin.mobile.module.common.widget.NoScrollGridView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Kept as the reference passed in; getItemCount reads it without a null check, so it must not
     * be null.
     */
    private List<Comment> comments;
    private Callback loadMoreListener;
    /**
     * The scroll listener recomputes these three values on every downward scroll and then compares
     * them.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    private boolean isLoading;

    public ReviewAdapter(Context context, List<Comment> comments, final RecyclerView recyclerView) {
        this.context = context;
        this.comments = comments;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // when scrolling down to the last item, ask for more once
                if (dy > 0) {
                    totalItemCount = layoutManager.getItemCount();
                    visibleItemCount = layoutManager.getChildCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // For example, with 20 items, 6 children laid out and the first visible at 14,
                    // 14 + 6 = 20 is at least 20, so the end has been reached.
                    if (!isLoading && (totalItemCount <= visibleItemCount + firstVisibleItem)) {
                        if (ReviewAdapter.this.loadMoreListener != null) {
                            ReviewAdapter.this.loadMoreListener.run();
                        }
                        // Set even when no listener is registered. It is cleared once the
                        // adapter is told its data changed, so each page asks once.
                        isLoading = true;
                    }
                }
            }
        });
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only the full-change callback clears the flag. notifyItemRangeInserted and the
                // other range notifications go to observer methods this class does not override,
                // so they leave it set.
                isLoading = false;
            }
        });

    }

    public static class ReviewViewHolder extends RecyclerView.ViewHolder {

        private RatingBar ratingBar;
        private TextView usernameView;
        private TextView contentView;
        private TextView timeView;
        private TextView customAttrView;
        private NoScrollGridView picsGrid;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating);
            usernameView = (TextView) itemView.findViewById(R.id.username);
            contentView = (TextView) itemView.findViewById(R.id.content);
            timeView = (TextView) itemView.findViewById(R.id.review_time);
            customAttrView = (TextView) itemView.findViewById(R.id.custom_attr);
            picsGrid = (NoScrollGridView) itemView.findViewById(R.id.item_comment_pics);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public ReviewViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mbusiness_item_review, parent, false);
        ReviewViewHolder holder = new ReviewViewHolder(v);
        // The tag lets code that holds only the row view get back its holder.
        v.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReview((ReviewViewHolder) holder, position);
    }

    public void bindReview(ReviewViewHolder holder, int position) {
        final Comment comment = comments.get(position);
        holder.ratingBar.setRating(comment.getScore());

        if (comment.isAnonymous()) {
            holder.usernameView.setText(NameMasker.mask(comment.getUserName()));
        } else {
            holder.usernameView.setText(comment.getUserName());
        }
        holder.contentView.setText(comment.getContent());

        //设置评论体时间
        Date date = new Date(comment.getCreatedAt());
        // The pattern is formatted in the device's default locale and time zone, and getCreatedAt
        // is treated as epoch milliseconds by Date(long).
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        holder.timeView.setText(format.format(date));

        if (TextUtils.isEmpty(comment.getProCustomAttrInfo())) {
            holder.customAttrView.setVisibility(View.GONE);
        } else {
            holder.customAttrView.setVisibility(View.VISIBLE);
            holder.customAttrView.setText(comment.getProCustomAttrInfo());
        }


        // A null or empty picture list hides the grid; because holders are recycled, this also
        // hides a grid that an earlier comment left visible.
        if (comment.getPics() != null && comment.getPics().size() != 0) {
            holder.picsGrid.setVisibility(View.VISIBLE);
            holder.picsGrid.setAdapter(new PicGridAdapter(context, comment.getPics()));
            holder.picsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, ImageSlideViewerActivity.class);
                    intent.putExtra("comment", comment);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.picsGrid.setVisibility(View.GONE);
        }
    }

    /**
     * The scroll listener reads this field on each end-of-list hit, so it can be set after
     * construction.
     */
    public void setLoadMoreListener(Callback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
