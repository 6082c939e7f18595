/*
 * Renders a product's review preview in a RecyclerView: a header row with the review count or a
 * no-comment text, one row per comment, and a footer button that opens the full review list.
 * getItemViewType maps positions to type 0 (header), 1 (comment) or 2 (footer), and
 * onCreateViewHolder and onBindViewHolder switch on those same numbers, so all three must change
 * together. Because the header takes row 0, comment rows are offset by one. The held context
 * supplies strings and starts the review, image viewer and detail screens.
 */
package com.ixdelin.mobile.module.business.adapter;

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

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.ReviewActivity;
import com.ixdelin.mobile.module.common.adapter.PicGridAdapter;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.util2.NameMasker;
import com.ixdelin.mobile.module.common.widget.NoScrollGridView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProductCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Comment> comments;
    private String productId;
    private int reviewCount;
    private Context context;

    public ProductCommentAdapter(List<Comment> comments, String productId, int reviewCount, Context context) {
        this.comments = comments;
        this.productId = productId;
        this.reviewCount = reviewCount;
        this.context = context;
    }

    // header, the comments and a footer; only the header when there are no comments
    @Override
    public int getItemCount() {
        return comments.size() > 0 ? comments.size() + 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        if (viewType == 0) {
            // reviewCount is kept apart from comments.size(), so the header can report a total
            // larger than the number of rows shown.
            if (comments.size() == 0) {
                ((HeaderViewHolder) holder).title.setText(R.string.activity_detail_no_comment);
            } else {
                ((HeaderViewHolder) holder).title.setText(String.format(context.getString(R.string.activity_detail_review_count), reviewCount));
            }
        } else if (viewType == 2) {
            ((FooterViewHolder)holder).moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReviewActivity.class);
                    intent.putExtra("id", productId);
                    context.startActivity(intent);

                }
            });
        } else if (viewType == 1) {
            ReviewViewHolder reviewViewHolder = (ReviewViewHolder) holder;
            // Row p shows comment p - 1 because the header is row 0; with 3 comments, rows 1 to 3
            // show comments 0 to 2.
            final Comment comment = comments.get(position - 1);
            reviewViewHolder.rating.setRating(comment.getScore());
            if (comment.isAnonymous()) {
                // Anonymous comments show a masked form of the user name.
                reviewViewHolder.username.setText(NameMasker.mask(comment.getUserName()));
            } else {
                reviewViewHolder.username.setText(comment.getUserName());
            }
            reviewViewHolder.content.setText(comment.getContent());
            // The text is clipped to two lines with a trailing ellipsis.
            reviewViewHolder.content.setMaxLines(2);
            reviewViewHolder.content.setEllipsize(TextUtils.TruncateAt.END);
            // getCreatedAt is used as epoch milliseconds, and the pattern has no locale or zone,
            // so the device defaults apply.
            Date date = new Date(comment.getCreatedAt());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            reviewViewHolder.reviewTime.setText(format.format(date));

            // Both branches set visibility because holders are recycled; without the VISIBLE call,
            // a row reused after an empty attribute would stay hidden.
            if (TextUtils.isEmpty(comment.getProCustomAttrInfo())){
                reviewViewHolder.customAttr.setVisibility(View.GONE);
            } else {
                reviewViewHolder.customAttr.setVisibility(View.VISIBLE);
                reviewViewHolder.customAttr.setText(comment.getProCustomAttrInfo());
            }

            // A null or empty picture list hides the grid.
            if (comment.getPics() != null && comment.getPics().size() != 0) {
                reviewViewHolder.picsGrid.setVisibility(View.VISIBLE);
                // The picture grid gets a new PicGridAdapter on each bind.
                reviewViewHolder.picsGrid.setAdapter(new PicGridAdapter(context, comment.getPics(), 3));
                reviewViewHolder.picsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(context, ImageSlideViewerActivity.class);
                        intent.putExtra("comment", comment);
                        // This position is the tapped picture's index in the grid, not the adapter
                        // row; the viewer receives it along with the whole comment.
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }
                });
            } else {
                reviewViewHolder.picsGrid.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 comments, getItemCount is 5: row 0 gives 0, row 4 gives 2 and rows 1 to 3 give 1.
        // With none, the count is 1 and row 0 is tested first, so it is a header and not a footer.
        return position == 0 ? 0 : position == getItemCount() - 1 ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType yields only 0, 1 or 2, so one branch always replaces the null.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_product_comment_header, parent, false);
            holder = new HeaderViewHolder(view);
            view.setTag(holder);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_review, parent, false);
            holder = new ReviewViewHolder(view);
            view.setTag(holder);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_product_comment_footer, parent, false);
            holder = new FooterViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * The whole list is redrawn because the header text depends on this count.
     */
    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
        notifyDataSetChanged();
    }

    /**
     * This holder and FooterViewHolder are inner classes so they can read the outer context.
     * ReviewViewHolder needs nothing from the adapter and is static.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.review_title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap switches to tab 2 only when the adapter lives in a
                    // ProductDetailActivity; in any other host it does nothing.
                    if (context != null && context instanceof ProductDetailActivity) {
                        ((ProductDetailActivity) context).showTab(2);
                    }
                }
            });
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        private Button moreButton;

        public FooterViewHolder(View itemView) {
            super(itemView);
            moreButton = (Button) itemView.findViewById(R.id.review_more);
        }
    }

    public static class ReviewViewHolder extends RecyclerView.ViewHolder {
        private RatingBar rating;
        private TextView username;
        private TextView content;
        private TextView reviewTime;
        private TextView customAttr;
        private NoScrollGridView picsGrid;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            rating = (RatingBar) itemView.findViewById(R.id.rating);
            username = (TextView) itemView.findViewById(R.id.username);
            content = (TextView) itemView.findViewById(R.id.content);
            reviewTime = (TextView) itemView.findViewById(R.id.review_time);
            customAttr = (TextView) itemView.findViewById(R.id.custom_attr);
            picsGrid = (NoScrollGridView) itemView.findViewById(R.id.item_comment_pics);
        }
    }

}
