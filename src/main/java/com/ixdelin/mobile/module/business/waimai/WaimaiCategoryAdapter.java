/*
 * Lists waimai product categories as a tab strip whose highlighted entry is set from outside
 * through setSelectedIndex, not by the taps themselves. bindItem styles each row from
 * selectedIndex and makes a tap report the row's position to the OnCategoryClickListener, which
 * can then call setSelectedIndex to move the highlight and rebind every row. selectedIndex starts
 * at 0, so the first category is highlighted until set otherwise.
 */
package com.ixdelin.mobile.module.business.waimai;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.WaimaiProductCategory;

import java.util.List;

public class WaimaiCategoryAdapter extends RecyclerView.Adapter {

    public Context context;
    OnCategoryClickListener listener;
    private List<WaimaiProductCategory> categories;
    /**
     * Index into categories of the highlighted row; -1, or any value outside the list, matches no
     * row and leaves every entry plain.
     */
    private int selectedIndex;

    public WaimaiCategoryAdapter(List<WaimaiProductCategory> categories, Context context) {
        this.categories = categories;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public WaimaiCategoryViewHolder createHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_waimai_product_category, parent, false);
        return new WaimaiCategoryViewHolder(view);
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public void bindItem(WaimaiCategoryViewHolder holder, final int position) {
        final String categoryName = categories.get(position).getName();
        holder.nameView.setText(categoryName);
        // -1 means no category is selected
        if (selectedIndex != -1) {
            // Both unselected branches apply the same plain style, so a recycled view never keeps
            // an earlier highlight.
            if (selectedIndex == position) {
                holder.nameView.setBackgroundResource(R.color.white);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.r_color_major));
                holder.nameView.setTypeface(null, Typeface.BOLD);
            } else {
                holder.nameView.setBackgroundResource(R.color.r_color_category_list_bg);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.r_color_minor));
                holder.nameView.setTypeface(null, Typeface.NORMAL);
            }
        } else {
            holder.nameView.setBackgroundResource(R.color.r_color_category_list_bg);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.r_color_minor));
            holder.nameView.setTypeface(null, Typeface.NORMAL);
        }
        // The handler captures the position at bind time; a rebind refreshes it, and
        // setSelectedIndex rebinds every row.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick(v, position);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((WaimaiCategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    /**
     * notifyDataSetChanged rebinds all rows because both the previously and the newly highlighted
     * rows need restyling.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(View view, int position);
    }

    public static class WaimaiCategoryViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final View root;

        public WaimaiCategoryViewHolder(final View root) {
            super(root);
            nameView = (TextView) root.findViewById(R.id.waimai_product_category_name);
            this.root = root;
        }
    }

}
