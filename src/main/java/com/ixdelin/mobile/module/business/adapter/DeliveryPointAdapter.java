/*
 * Shows delivery points in a RecyclerView, each row with a name, a formatted address and a service
 * time. A tapped point is reported through an optional listener. The row whose object id equals
 * the stored selected id gets its icon tinted with the primary color. The context comes from the
 * parent view when a holder is created, so binding depends on creation having run first.
 * setSelectedId only stores the id, so the caller must notify the adapter before the rows change.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;

import java.util.List;

public class DeliveryPointAdapter extends RecyclerView.Adapter {

    private List<DeliveryPoint> points;
    /**
     * Set in createHolder from the parent view, not in the constructor, and null until the first
     * holder has been created.
     */
    private Context context;
    /**
     * Object id of the highlighted point; while it is null, no row matches because equals against
     * null is false.
     */
    private String selectedId;
    private OnPointSelectedListener listener;

    public interface OnPointSelectedListener {
        void onPointSelected(DeliveryPoint point);
    }

    public DeliveryPointAdapter(List<DeliveryPoint> points, OnPointSelectedListener listener) {
        this.points = points;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return points.size();
    }

    public PointHolder createHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View rootView = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_self_fetch_point, parent, false);
        return new PointHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PointHolder) holder, position);
    }

    public void bindHolder(PointHolder holder, int position) {
        final DeliveryPoint point = points.get(position);
        holder.nameView.setText(point.getName());
        // The address is placed into the format string, and every occurrence of "_0" in the result
        // is then removed.
        String address = String.format(context.getString(R.string.activity_delivery_point_address), point.getAddress()).replace("_0", "");
        String time = String.format(context.getString(R.string.activity_delivery_point_time), point.getServerTime());
        holder.addressView.setText(address);
        holder.timeView.setText(time);
        // equals is called on the point's id, so each point must carry a non-null object id.
        if (point.getObjectId().equals(selectedId)) {
            Drawable drawable = holder.imageView.getDrawable();
            // mutate gives this drawable its own state, so the tint does not spread to other views
            // that share the same drawable resource.
            drawable.mutate();
            drawable.setColorFilter(context.getResources().getColor(R.color.color_primary), PorterDuff.Mode.SRC_ATOP);
            holder.imageView.setBackgroundDrawable(drawable);
        } else {
            // A recycled row that showed the selected point is drawn plain again.
            holder.imageView.getDrawable().clearColorFilter();
            holder.imageView.setBackgroundDrawable(null);
        }

        // A new listener is set on each bind, so a tap reports the point bound to this row now and
        // not one from before recycling.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPointSelected(point);
                }
            }
        });
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class PointHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView imageView;
        TextView nameView;
        TextView addressView;
        TextView timeView;

        public PointHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            imageView = (ImageView) rootView.findViewById(R.id.image);
            nameView = (TextView) rootView.findViewById(R.id.title);
            addressView = (TextView) rootView.findViewById(R.id.address);
            timeView = (TextView) rootView.findViewById(R.id.time);
        }
    }
}
