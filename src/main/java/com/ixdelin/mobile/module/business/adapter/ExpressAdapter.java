/*
 * Shows a list of express items in a RecyclerView as a timeline, each row with a status text, a
 * time and a marker icon. The row at position 0 is emphasized with primary-colored status text and
 * the highlighted marker. Its view type comes from ExpressIconView, which is given the position
 * and the item count. The holder passes that type to the icon view once, at creation, and
 * RecyclerView recycles rows only among holders of the same type.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.ExpressInfo;
import com.ixdelin.mobile.module.business.widget.ExpressIconView;

import java.util.List;

public class ExpressAdapter extends RecyclerView.Adapter {

    private List<ExpressInfo.ExpressItem> expressItems;
    private Context context;

    public ExpressAdapter(List<ExpressInfo.ExpressItem> expressItems, Context context) {
        this.expressItems = expressItems;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return expressItems.size();
    }

    public ExpressHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_express, parent, false);
        ExpressHolder holder = new ExpressHolder(v, viewType);
        v.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ExpressHolder) holder, position);
    }

    public void bindHolder(ExpressHolder holder, int position) {
        ExpressInfo.ExpressItem item = expressItems.get(position);
        // Position 0 gets the highlighted marker and primary-colored status text; every other row
        // gets the normal marker.
        if (position == 0) {
            holder.statusView.setTextColor(context.getResources().getColor(R.color.color_primary));
            holder.iconView.setMarker(context.getResources().getDrawable(R.drawable.marker_highlight));
        } else {
            holder.iconView.setMarker(context.getResources().getDrawable(R.drawable.marker_normal));
        }
        holder.statusView.setText(item.getContext());
        holder.timeView.setText(item.getTime());
    }

    @Override
    public int getItemViewType(int position) {
        // The type is computed by ExpressIconView from the position and the total count, and the
        // same value reaches the icon view through ExpressHolder.
        return ExpressIconView.getViewType(position, getItemCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class ExpressHolder extends RecyclerView.ViewHolder {

        private ExpressIconView iconView;
        private TextView timeView;
        private TextView statusView;

        public ExpressHolder(View v, int viewType) {
            super(v);
            iconView = (ExpressIconView) v.findViewById(R.id.express_icon);
            // The view type is applied only here, because bindHolder never sets it; rows are
            // reused only among holders of the same type.
            iconView.setViewType(viewType);
            timeView = (TextView) v.findViewById(R.id.express_time);
            statusView = (TextView) v.findViewById(R.id.express_status);
        }
    }
}
