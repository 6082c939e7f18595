/*
 * Shows a row of rating filter tags above a list of review comments. updateCounts takes per-type
 * counts keyed by the type as a string, builds TabEntry objects through buildTabs, returns the
 * summed total and refreshes the list. Position 0 is then the tag row, built once by
 * buildTagLayout, and positions from 1 bind comments shifted down by one. Tapping a tag stores
 * selectedIndex, restyles every tag through updateTagStyles and reports the tab's type to the
 * TabSelectListener. Until counts arrive the adapter reports no rows, even if comments exist.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.adapter.PicGridAdapter;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.util2.NameMasker;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.common.widget.AutoNextLineLayout;
import com.ixdelin.mobile.module.common.widget.NoScrollGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ReviewTabAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Comment> comments;
    /**
     * Created for the first tag-row holder and reused after that; every tag view is a child of it.
     */
    private AutoNextLineLayout tagLayout;

    /**
     * While this is null or empty, getItemCount reports no rows.
     */
    private HashMap<String, Integer> tagCounts;
    /**
     * Indexes both tabs and the tag layout's children, which line up because tags are added in
     * tabs order; index 0 is the all tab.
     */
    private int selectedIndex = 0;
    private List<TabEntry> tabs = new ArrayList<>();
    private TabSelectListener tabListener;

    /**
     * Receives the tapped tag's type, not its index.
     */
    public interface TabSelectListener {
        public void onTabSelected(int type);
    }

    public ReviewTabAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    static class ReviewTabViewHolder extends RecyclerView.ViewHolder {

        private RatingBar ratingBar;
        private TextView usernameView;
        private TextView contentView;
        private TextView timeView;
        private TextView customAttrView;
        private NoScrollGridView picsGrid;

        public ReviewTabViewHolder(View itemView) {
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
        // With no counts there are 0 rows; with counts but no comments there is 1 row, the tag row
        // alone; with counts and 8 comments there are 9 rows.
        return (tagCounts == null || tagCounts.isEmpty()) ? 0 : ((comments == null || comments.isEmpty()) ? 1 : (comments.size() + 1));
    }

    public int updateCounts(HashMap<String, Integer> counts) {
        tagCounts = counts;
        // Tabs are built before the refresh, so they exist when the tag row's holder is created.
        int total = buildTabs();
        notifyDataSetChanged();
        return total;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ReviewTabViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Only position 0 has type 0, and each type-0 holder wraps the same tagLayout view.
            return new ReviewTabViewHolder(buildTagLayout());
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mbusiness_item_review, parent, false);
            ReviewTabViewHolder holder = new ReviewTabViewHolder(v);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReview((ReviewTabViewHolder) holder, position);
    }

    public void setTabListener(TabSelectListener listener) {
        tabListener = listener;
    }

    public void bindReview(ReviewTabViewHolder holder, int position) {
        // position 0 is the tag row, reviews follow it
        if (position != 0) {
            final Comment comment = comments.get(position - 1);
            holder.ratingBar.setRating(comment.getScore());

            if (comment.isAnonymous()) {
                holder.usernameView.setText(NameMasker.mask(comment.getUserName()));
            } else {
                holder.usernameView.setText(comment.getUserName());
            }
            holder.contentView.setText(comment.getContent());

            //设置评论时间
            Date date = new Date(comment.getCreatedAt());
            // The pattern is formatted in the device's default locale and time zone, with
            // getCreatedAt read as epoch milliseconds.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            holder.timeView.setText(format.format(date));

            if (TextUtils.isEmpty(comment.getProCustomAttrInfo())) {
                holder.customAttrView.setVisibility(View.GONE);
            } else {
                holder.customAttrView.setVisibility(View.VISIBLE);
                holder.customAttrView.setText(comment.getProCustomAttrInfo());
            }

            // The GONE branch also resets a grid that a recycled holder left visible for an
            // earlier comment.
            if (comment.getPics() != null && comment.getPics().size() != 0) {
                holder.picsGrid.setVisibility(View.VISIBLE);
                holder.picsGrid.setAdapter(new PicGridAdapter(context, comment.getPics()));
                holder.picsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position passed here is the picture's index within the grid, not the
                        // row's.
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
    }

    private void updateTagStyles() {
        // This is called only from a tag click, after buildTagLayout has created tagLayout; the
        // cast relies on every child being a TextView that buildTagLayout added.
        int childCount = tagLayout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            TextView tv = (TextView) tagLayout.getChildAt(i);
            if (selectedIndex == i) {
                tv.setTextColor(context.getResources().getColor(R.color.white));
                tv.setBackgroundResource(R.drawable.bg_comment_selected_tag);
            } else {
                tv.setTextColor(context.getResources().getColor(R.color.r_color_major));
                tv.setBackgroundResource(R.drawable.bg_search_tag);
            }
        }
    }

    // count keys: 3 with pictures, 2 good, 1 normal, 0 bad; the "all" tab uses type 100
    private int buildTabs() {
        // Only the good, normal and bad counts add to total; the picture count gets its own tab
        // but is not summed. For example, {"3":4,"2":10,"1":2,"0":0} gives the tabs all 12,
        // pictures 4, good 10 and normal 2, and bad is skipped because its count is 0.
        int total = 0;
        // Each key is used only when present and above zero; containsKey is tested first because
        // get would return null for a missing key, and unboxing null would throw.
        if (tagCounts.containsKey(String.valueOf(3)) && (tagCounts.get(String.valueOf(3)) > 0)) {
            TabEntry tab = new TabEntry();
            tab.label = context.getString(R.string.text_pic);
            tab.count = tagCounts.get(String.valueOf(3));
            tab.type = 3;
            tabs.add(tab);
        }
        if (tagCounts.containsKey(String.valueOf(2)) && (tagCounts.get(String.valueOf(2)) > 0)) {
            TabEntry tab = new TabEntry();
            tab.label = context.getString(R.string.text_good);
            tab.count = tagCounts.get(String.valueOf(2));
            tab.type = 2;
            total += tagCounts.get(String.valueOf(2));
            tabs.add(tab);
        }
        if (tagCounts.containsKey(String.valueOf(1)) && (tagCounts.get(String.valueOf(1)) > 0)) {
            TabEntry tab = new TabEntry();
            tab.label = context.getString(R.string.text_normal);
            tab.count = tagCounts.get(String.valueOf(1));
            tab.type = 1;
            total += tagCounts.get(String.valueOf(1));
            tabs.add(tab);
        }
        if (tagCounts.containsKey(String.valueOf(0)) && (tagCounts.get(String.valueOf(0)) > 0)) {
            TabEntry tab = new TabEntry();
            tab.label = context.getString(R.string.text_bad);
            tab.count = tagCounts.get(String.valueOf(0));
            tab.type = 0;
            total += tagCounts.get(String.valueOf(0));
            tabs.add(tab);
        }
        TabEntry allTab = new TabEntry();
        allTab.label = context.getString(R.string.text_all);
        allTab.count = total;
        allTab.type = 100;
        // Added last so it can carry the final total, and inserted at index 0 so it is shown
        // first.
        tabs.add(0, allTab);

        return total;
    }

    private View buildTagLayout() {
        // The layout is built only once, so tabs or counts that change afterwards do not reach the
        // existing tag views.
        if (tagLayout == null) {
            tagLayout = new AutoNextLineLayout(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tagLayout.setLayoutParams(params);
            // 10 dp converted to pixels serves as the padding and as the gap between tags in both
            // directions.
            int padding = PriceUtils.dpToPx(context, 10);
            tagLayout.setPadding(padding, padding, padding, padding);
            tagLayout.setHorizontalSpace(padding);
            tagLayout.setVerticalSpace(padding);
            for (int i = 0; i < tabs.size(); ++i) {
                final TabEntry tab = tabs.get(i);
                final TextView tv = new TextView(context);
                tv.setText(tab.label + " " + tab.count);
                tv.setTextSize(14);
                // Copied into a final local so each click listener keeps its own tag index.
                final int index = i;
                if (selectedIndex == i) {
                    tv.setTextColor(context.getResources().getColor(R.color.white));
                    tv.setBackgroundResource(R.drawable.bg_comment_selected_tag);
                } else {
                    tv.setTextColor(context.getResources().getColor(R.color.r_color_major));
                    tv.setBackgroundResource(R.drawable.bg_search_tag);
                }

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This changes only the tag styles; the comment list changes only through
                        // what the listener does with the type.
                        selectedIndex = index;
                        updateTagStyles();
                        if (tabListener != null) {
                            tabListener.onTabSelected(tab.type);
                        }
                    }
                });
                tagLayout.addView(tv);
            }
        }
        return tagLayout;
    }

    /**
     * Holds one tag's label, its review count and the type reported when it is tapped.
     */
    class TabEntry {
        public String label;
        public int count;
        public int type;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the tag row, and getItemCount makes sure that row exists whenever any
        // row does.
        return position == 0 ? 0 : 1;
    }
}
