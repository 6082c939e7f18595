/*
 * Lists product types as a tab strip where exactly one entry is highlighted at a time.
 * selectedPosition starts at 0, so the first type is highlighted before any tap. Each holder's
 * click handler stores its adapter position as the selection, rebinds every row with
 * notifyDataSetChanged so bindItem can restyle the old and new rows, and then reports the position
 * to the optional listener.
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
import com.ixdelin.mobile.module.common.models.ProductType;

import java.util.List;

public class ProductTypeAdapter extends RecyclerView.Adapter {
    private List<ProductType> types;
    /**
     * Index into types of the highlighted row.
     */
    private int selectedPosition = 0;

    /**
     * The context resolves colours in bindItem, so it has to be set before any row is bound.
     */
    public ProductTypeAdapter(List<ProductType> types, Context context) {
        this.types = types;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    public ProductTypeViewHolder createHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_waimai_product_category, parent, false);
        return new ProductTypeViewHolder(view);
    }

    OnProductTypeClickListener listener;

    public interface OnProductTypeClickListener {
        void onItemClick(View view, int position);
    }

    public Context context;

    public void setOnItemClickListener(OnProductTypeClickListener listener) {
        this.listener = listener;
    }

    public void bindItem(ProductTypeViewHolder holder, final int position) {
        String name = types.get(position).getTitle();
        holder.nameView.setText(name);
        // The selected row gets a white background, the major text colour and bold; every other
        // row gets the list background, the minor colour and normal weight, so each bind clears
        // whatever a recycled view showed before.
        if (selectedPosition == position) {
            holder.nameView.setBackgroundResource(R.color.white);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.r_color_major));
            holder.nameView.setTypeface(null, Typeface.BOLD);
        } else {
            holder.nameView.setBackgroundResource(R.color.r_color_category_list_bg);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.r_color_minor));
            holder.nameView.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ProductTypeViewHolder) holder, position);
    }

    public class ProductTypeViewHolder extends RecyclerView.ViewHolder {

         public TextView nameView;

        public ProductTypeViewHolder(final View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.waimai_product_category_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the holder has no adapter position at tap time, getAdapterPosition
                    // returns RecyclerView.NO_POSITION (-1), which matches no row, so nothing is
                    // highlighted and -1 reaches the listener.
                    selectedPosition = getAdapterPosition();
                    notifyDataSetChanged();
                    // After notifyDataSetChanged the holder has no adapter position until the next
                    // layout, so the listener gets the position just selected.
                    if (listener != null) {
                        listener.onItemClick(v, selectedPosition);
                    }
                }
            });

        }
    }
}
