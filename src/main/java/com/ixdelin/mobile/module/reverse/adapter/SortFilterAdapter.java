/*
 * Presents sort options in a RecyclerView as a single-choice list. The chosen row gets the
 * highlight text color and a visible check icon, and every other row uses the major color with the
 * icon hidden. selectedIndex is the only state. It is set by the constructor and moved when a row
 * is tapped. The move happens only while an ItemClickListener is registered, and the adapter then
 * redraws every row and reports the new position.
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
import com.ixdelin.mobile.module.reverse.model.ReserveSortBean;

import java.util.List;

public class SortFilterAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ReserveSortBean> sortBeans;
    /**
     * If this index matches no row, for example -1, nothing is highlighted.
     */
    private int selectedIndex;
    private ItemClickListener listener;

    public SortFilterAdapter(Context context, List<ReserveSortBean> sortBeans, int selectedIndex) {
        this.context = context;
        this.sortBeans = sortBeans;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows, so bindHolder is never called on a null list.
        return sortBeans != null && !sortBeans.isEmpty() ? sortBeans.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The row layout is shared with the category filter list, so both lists look alike and use the
     * same view ids.
     */
    public SortHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mreserve_item_category_filter, null);
        SortHolder holder = new SortHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SortHolder) holder, position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Both branches set the color and the icon visibility so that a recycled holder drops any look
     * left from its earlier position.
     */
    public void bindHolder(SortHolder holder, int position) {
        ReserveSortBean bean = sortBeans.get(position);
        holder.nameView.setText(bean.getName());
        if (position == selectedIndex) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.r_color_major));
            holder.selectedIcon.setVisibility(View.GONE);
        }
    }

    class SortHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView selectedIcon;

        public SortHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The index is updated before notifyDataSetChanged, so the rebind
                        // highlights the tapped row and clears the one selected before.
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
