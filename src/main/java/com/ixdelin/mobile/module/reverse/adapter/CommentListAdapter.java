/*
 * Builds a short comment preview for one item: a header with the comment total, one row per
 * comment, and a footer button. Position 0 is always the header and the last position is the
 * footer when there are comments; positions in between map to comments[position - 1]. The header
 * and the footer both open ReviewActivity with itemId as "id". The header count comes from
 * commentCount, not from the list size, and setCommentCount can change it later.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.adapter.PicGridAdapter;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.util2.NameMasker;
import com.ixdelin.mobile.module.common.widget.NoScrollGridView;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.activities.ReviewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Comment> comments;
    private String itemId;
    /**
     * Total shown in the header text, kept apart from how many comments the list holds.
     */
    private int commentCount;

    /**
     * View types returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_COMMENT = 1;
    private static final int TYPE_FOOTER = 2;

    public CommentListAdapter(List<Comment> comments, String itemId, int commentCount, Context context) {
        this.comments = comments;
        this.itemId = itemId;
        this.commentCount = commentCount;
        this.context = context;
    }

    // header and footer around the comments, or only the header when there are none
    @Override
    public int getItemCount() {
        return comments.size() > 0 ? comments.size() + 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            // With an empty list the header is the only row and shows the no-comment text instead
            // of a count.
            if (comments.size() == 0) {
                ((HeaderViewHolder) holder).titleView.setText(R.string.activity_detail_no_comment);
            } else {
                ((HeaderViewHolder) holder).titleView.setText(String.format(context.getString(R.string.user_comment_count), commentCount));
            }
        } else if (viewType == TYPE_FOOTER) {
            ((FooterViewHolder) holder).moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ReviewActivity.class);
                    intent.putExtra("id", itemId);
                    context.startActivity(intent);
                }
            });
        } else if (viewType == TYPE_COMMENT) {
            ReviewItemViewHolder reviewHolder = (ReviewItemViewHolder) holder;
            // Shifts past the header, so position 1 reads comments[0]. With three comments the
            // rows are header 0, comments 1 to 3, and footer 4.
            final Comment comment = comments.get(position - 1);

            reviewHolder.ratingBar.setRating(comment.getScore());
            // Anonymous comments show the name after NameMasker has masked it, never the raw name.
            if (comment.isAnonymous()) {
                reviewHolder.userName.setText(NameMasker.mask(comment.getUserName()));
            } else {
                reviewHolder.userName.setText(comment.getUserName());
            }
            reviewHolder.content.setText(comment.getContent());
            // Capped at two lines ending in an ellipsis; the paging adapter shows the whole text.
            reviewHolder.content.setMaxLines(2);
            reviewHolder.content.setEllipsize(TextUtils.TruncateAt.END);

            // getCreatedAt is read as epoch milliseconds and printed in the device's default time
            // zone.
            Date date = new Date(comment.getCreatedAt());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            reviewHolder.reviewTime.setText(sdf.format(date));

            // Visibility is set in both branches because rows are recycled, and a row that showed
            // an attribute before would otherwise keep it visible. TextUtils.isEmpty also treats
            // null as empty.
            if (TextUtils.isEmpty(comment.getProCustomAttrInfo())) {
                reviewHolder.customAttr.setVisibility(View.GONE);
            } else {
                reviewHolder.customAttr.setVisibility(View.VISIBLE);
                reviewHolder.customAttr.setText(comment.getProCustomAttrInfo());
            }

            if (comment.getPics() == null || comment.getPics().size() == 0) {
                reviewHolder.picGrid.setVisibility(View.GONE);
            } else {
                reviewHolder.picGrid.setVisibility(View.VISIBLE);
                // The third argument is the most pictures to show, so this short list shows at most
                // three. The paging adapter builds PicGridAdapter without it and shows them all.
                reviewHolder.picGrid.setAdapter(new PicGridAdapter(context, comment.getPics(), 3));
                // Opens the image viewer with the whole comment and the index of the tapped
                // picture.
                reviewHolder.picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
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
    }

    @Override
    public int getItemViewType(int position) {
        // The header test comes first, so with no comments the single row, which is both position
        // 0 and the last one, is a header and never a footer. Two comments give four rows: header,
        // comment, comment, footer.
        return position == 0 ? TYPE_HEADER :
                position == getItemCount() - 1  ? TYPE_FOOTER : TYPE_COMMENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for an unknown type, and getItemViewType returns just the three known
        // ones.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_HEADER) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mreserve_item_product_comment_header, parent, false);
            viewHolder = new HeaderViewHolder(headerView);
            // Each inflated view also carries its holder as its tag.
            headerView.setTag(viewHolder);
        } else if (viewType == TYPE_COMMENT) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.mreserve_item_review, parent, false);
            viewHolder = new ReviewItemViewHolder(item);
            item.setTag(viewHolder);
        } else if (viewType == TYPE_FOOTER) {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mreserve_item_product_comment_footer, parent, false);
            viewHolder = new FooterViewHolder(footerView);
            footerView.setTag(viewHolder);
        }
        return viewHolder;
    }

    /**
     * notifyDataSetChanged rebinds every row, which is what brings the new count into the header
     * text.
     */
    public void setCommentCount(int count) {
        commentCount = count;
        notifyDataSetChanged();
    }

    /**
     * An inner class, not static, because its click handler reads the adapter's context and
     * itemId. Tapping the header opens the same review screen as the footer button.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.review_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context != null) {
                        Intent intent = new Intent(context, ReviewActivity.class);
                        intent.putExtra("id", itemId);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * The button's click listener is attached in onBindViewHolder, not here.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        private Button moreButton;

        public FooterViewHolder(View itemView) {
            super(itemView);
            moreButton = itemView.findViewById(R.id.review_more);
        }
    }

    /**
     * Static, since it reads nothing from the adapter; it looks up its views once, so binding only
     * touches these fields.
     */
    public static class ReviewItemViewHolder extends RecyclerView.ViewHolder {

        private RatingBar ratingBar;
        private TextView userName;
        private TextView content;
        private NoScrollGridView picGrid;
        private TextView reviewTime;
        private TextView customAttr;

        public ReviewItemViewHolder(View itemView) {
            super(itemView);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating);
            userName = itemView.findViewById(R.id.username);
            content = itemView.findViewById(R.id.content);
            reviewTime = itemView.findViewById(R.id.review_time);
            customAttr = itemView.findViewById(R.id.custom_attr);
            picGrid = (NoScrollGridView) itemView.findViewById(R.id.item_comment_pics);
        }
    }
}
