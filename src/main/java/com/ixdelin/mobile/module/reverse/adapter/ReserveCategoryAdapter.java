/*
 * Renders category names as button-styled rows in a RecyclerView. The row at selectedIndex gets
 * the highlighted background and text color, and every other row gets the normal style. A tap only
 * forwards the row's position to the ItemClickListener. The adapter never moves its own selection:
 * selectedIndex is set only by the constructor, so the highlighted row always follows that value.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;

import java.util.List;

public class ReserveCategoryAdapter extends RecyclerView.Adapter {

    private List<ReserveCategory> categories;
    private int selectedIndex;
    private ItemClickListener listener;

    public ReserveCategoryAdapter(List<ReserveCategory> categories, int selectedIndex) {
        this.categories = categories;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so categories must be non-null.
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CategoryHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching it applies the layout params from the
        // parent, and RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mreserve_item_cagetory_view, parent, false);
        CategoryHolder holder = new CategoryHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CategoryHolder) holder, position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The background and text color are set in both branches because a holder is reused for other
     * positions.
     */
    public void bindHolder(CategoryHolder holder, int position) {
        ReserveCategory category = categories.get(position);
        if (selectedIndex == position) {
            holder.nameView.setBackgroundResource(R.drawable.btn_order_normal_light_second);
            holder.nameView.setTextColor(holder.nameView.getContext().getResources().getColor(R.color.secondary_navigation_bar_fc));
        } else {
            holder.nameView.setBackgroundResource(R.drawable.btn_order_normal);
            holder.nameView.setTextColor(holder.nameView.getContext().getResources().getColor(R.color.text_color_black));
        }
        holder.nameView.setText(category.getName());
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public CategoryHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Type is always 0. When no listener is set, the tap is ignored.
                        listener.onItemSelected(getAdapterPosition(), 0);
                    }
                }
            });
        }
    }
}
