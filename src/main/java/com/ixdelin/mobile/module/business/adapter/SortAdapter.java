/*
 * Shows a fixed list of five sort choices, one of them selected, starting with the first, and
 * reports a tapped choice to a listener. Each choice pairs a display name with a value string that
 * is handed back unchanged through onSortChanged. A tap clears every selection flag, sets the
 * tapped one and redraws the whole list before notifying, so the checkmark moves even when no
 * listener is set.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;

import java.util.ArrayList;

public class SortAdapter extends RecyclerView.Adapter{

    private Context context;
    private ArrayList<SortItem> items;
    /**
     * May stay null; taps then only change the selection.
     */
    private OnSortChangeListener listener;

    public SortAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        // The first choice starts selected and carries an empty value string.
        items.add(new SortItem(context.getString(R.string.bbc_shop_sort_all), true,""));
        // The value strings are comma-separated fields, some with a leading plus or minus sign,
        // passed to the listener exactly as written.
        items.add(new SortItem(context.getString(R.string.bbc_shop_sort_price_up), false,"+price,-prior,priorNumber,priorOrder"));
        items.add(new SortItem(context.getString(R.string.bbc_shop_sort_price_down), false,"-price,-prior,priorNumber,priorOrder"));
        items.add(new SortItem(context.getString(R.string.bbc_shop_sort_sale_up), false,"+saleCount,-prior,priorNumber,priorOrder"));
        items.add(new SortItem(context.getString(R.string.bbc_shop_sort_sale_down), false,"-saleCount,-prior,priorNumber,priorOrder"));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public SortViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_head_sort, parent, false);
        SortViewHolder holder = new SortViewHolder(view);
        return holder;
    }

    public void setOnSortChangeListener(OnSortChangeListener listener) {
        this.listener = listener;
    }

    public void bindSort(SortViewHolder holder, int position) {
        final SortItem item = items.get(position);
        // Color and checkmark are set in both branches because holders are reused for other rows.
        if (item.isSelected()){
            holder.nameText.setTextColor(this.context.getResources().getColor(R.color.text_color_control));
            holder.checkMark.setVisibility(View.VISIBLE);
        }else{
            holder.nameText.setTextColor(this.context.getResources().getColor(R.color.normal_font_color));
            holder.checkMark.setVisibility(View.GONE);
        }
        holder.nameText.setText(item.getName());
        // The item is captured per bind, so the listener on a reused row refers to the choice that
        // row now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (SortItem sortItem : items) {
                    sortItem.setSelected(false);
                }
                item.setSelected(true);
                // Every row is rebound, since the previous selection may sit on any row.
                notifyDataSetChanged();
                if (listener != null){
                    listener.onSortChanged(item.getValue(), item.getName());
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSort((SortViewHolder)holder, position);
    }

    public static class SortViewHolder extends RecyclerView.ViewHolder{
        TextView nameText;
        TextView checkMark;

        public SortViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.sort_name);
            checkMark = (TextView) itemView.findViewById(R.id.sort_yes);
        }
    }

    /**
     * Name and value are fixed at construction; only the selection flag changes afterwards.
     */
    public static class SortItem{
        private String name;
        private boolean selected;
        private String value;

        public SortItem(String name,boolean selected,String value) {
            this.name = name;
            this.selected = selected;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Called after the selection flags have changed, with the tapped choice's value string and
     * display name.
     */
    public interface OnSortChangeListener{
        void onSortChanged(String value, String name);
    }
}
