/*
 * Shows a RecyclerView list of category names in which one row is marked as chosen by a highlight
 * text color and a visible check icon. The adapter keeps a single selectedIndex, and bindHolder
 * compares each position against it. A tap on a row moves the selection, redraws every row and
 * then reports the position to the ItemClickListener given through setOnItemClickListener. Until a
 * listener is set, taps change nothing.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;

import java.util.List;

public class CategoryFilterAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ReserveCategory> categories;
    /**
     * Position of the highlighted row. If it matches no row, for example -1 or a value past the
     * end, every row shows as unselected.
     */
    private int selectedIndex;
    private ItemClickListener listener;

    public CategoryFilterAdapter(Context context, List<ReserveCategory> categories, int selectedIndex) {
        this.context = context;
        this.categories = categories;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound and bindHolder never reads a null list.
        return categories != null && !categories.isEmpty() ? categories.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The same row layout is used for every view type.
     */
    public FilterHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mreserve_item_category_filter, null);
        FilterHolder holder = new FilterHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FilterHolder) holder, position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Both branches set the color and the icon because holders are recycled. A row that showed the
     * selection earlier must have its color reset and its icon hidden when it is bound to an
     * unselected position.
     */
    public void bindHolder(FilterHolder holder, int position) {
        ReserveCategory category = categories.get(position);
        holder.nameView.setText(category.getName());
        if (position == selectedIndex) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.r_color_major));
            holder.selectedIcon.setVisibility(View.GONE);
        }
    }

    class FilterHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView selectedIcon;

        public FilterHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The selection moves before the rebind, so bindHolder paints the tapped
                        // row as chosen. The full notify is what clears the previous highlight.
                        selectedIndex = getAdapterPosition();
                        notifyDataSetChanged();
                        // This adapter always reports type 0.
                        listener.onItemSelected(selectedIndex, 0);
                    }
                }
            });
        }
    }
}
