/*
 * Shows every comment in its list as a full review row and asks for more as the user scrolls down
 * to the end. The constructor adds a scroll listener to the given RecyclerView, whose layout
 * manager is cast to LinearLayoutManager, so it must already be set and of that kind. Once the
 * listener fires onLoadMore it sets loading, and no further call comes until setLoaded. Rows come
 * straight from the list passed in, so a new page shows only after it is in that list and the
 * adapter is notified.
 */
package com.ixdelin.mobile.module.reverse.adapter;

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

import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.adapter.PicGridAdapter;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.util2.NameMasker;
import com.ixdelin.mobile.module.common.widget.NoScrollGridView;
import com.ixdelin.mobile.module.reverse.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReviewPagingAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Comment> comments;
    /**
     * Blocks repeat onLoadMore calls; only the scroll listener sets it and only setLoaded clears
     * it.
     */
    private boolean loading;
    /**
     * These three counts are refreshed from the layout manager on each downward scroll and read
     * only inside the scroll listener.
     */
    private int totalCount;
    private int visibleCount;
    private int firstVisible;
    private OnLoadMoreListener loadMoreListener;

    public ReviewPagingAdapter(Context context, List<Comment> comments, RecyclerView rv) {
        this.context = context;
        this.comments = comments;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //向下滚动且最后一个ITEM可见时才加载更多
                if (dy > 0) {
                    totalCount = layoutManager.getItemCount();
                    visibleCount = layoutManager.getChildCount();
                    firstVisible = layoutManager.findFirstVisibleItemPosition();
                    // Fires when the visible rows reach the end. With 20 items, 5 on screen and
                    // the first visible at 15, 20 <= 20 and a load starts; with the first visible
                    // at 14, 20 <= 19 fails.
                    if (!loading && (totalCount <= (visibleCount + firstVisible))) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // loading is set here and cleared through setLoaded once the page has
                        // come, so one load-more request is out at a time.
                        loading = true;
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Comment rows only; there is no header, footer or loading row.
        return comments.size();
    }

    /**
     * One layout for every row, with viewType ignored; the view also carries its holder as its
     * tag.
     */
    public CommentItemViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.mreserve_item_review, parent, false);
        CommentItemViewHolder viewHolder = new CommentItemViewHolder(item);
        item.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindComment((CommentItemViewHolder) holder, position);
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Call this once the requested page has been handled; until then, scrolling to the end
     * requests nothing.
     */
    public void setLoaded() {
        loading = false;
    }

    public void bindComment(CommentItemViewHolder holder, int position) {
        // Positions map straight onto the list, with no header offset.
        final Comment comment = comments.get(position);

        holder.ratingBar.setRating(comment.getScore());
        if (comment.isAnonymous()) {
            holder.userName.setText(NameMasker.mask(comment.getUserName()));
        } else {
            holder.userName.setText(comment.getUserName());
        }

        holder.content.setText(comment.getContent());

        // Epoch milliseconds, printed as year-month-day hour:minute in the device's default time
        // zone.
        Date date = new Date(comment.getCreatedAt());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        holder.reviewTime.setText(sdf.format(date));

        // Set both ways because holders are recycled, so an earlier row's attribute would
        // otherwise stay visible.
        if (TextUtils.isEmpty(comment.getProCustomAttrInfo())) {
            holder.customAttr.setVisibility(View.GONE);
        } else {
            holder.customAttr.setVisibility(View.VISIBLE);
            holder.customAttr.setText(comment.getProCustomAttrInfo());
        }

        if (comment.getPics() == null || comment.getPics().size() == 0) {
            holder.picGrid.setVisibility(View.GONE);
        } else {
            holder.picGrid.setVisibility(View.VISIBLE);
            // No limit argument here, so the grid shows every picture of the comment.
            holder.picGrid.setAdapter(new PicGridAdapter(context, comment.getPics()));
            // Replaced on each bind, so a recycled grid opens the comment it now shows.
            holder.picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int picPosition, long id) {
                    Intent intent = new Intent(context, ImageSlideViewerActivity.class);
                    intent.putExtra("comment", comment);
                    intent.putExtra("position", picPosition);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }

    public static class CommentItemViewHolder extends RecyclerView.ViewHolder {

        private RatingBar ratingBar;
        private TextView userName;
        private TextView content;
        private NoScrollGridView picGrid;
        private TextView reviewTime;
        private TextView customAttr;

        public CommentItemViewHolder(View itemView) {
            super(itemView);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating);
            userName = itemView.findViewById(R.id.username);
            content = itemView.findViewById(R.id.content);
            reviewTime = itemView.findViewById(R.id.review_time);
            customAttr = itemView.findViewById(R.id.custom_attr);
            picGrid = (NoScrollGridView) itemView.findViewById(R.id.item_comment_pics);
        }
    }

    /**
     * Called from the scroll listener, at most once between two setLoaded calls.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
