/*
 * Feeds a RecyclerView with recommended reservable items, using a small or large card layout
 * chosen at construction. createHolder stores the parent's Context in a field and bindHolder uses
 * it for images, strings and the click, so binding depends on a holder having been created. Each
 * card shows a picture, the name and the deposit formatted as a price. Tapping a card opens
 * ReserveDetailActivity with a shared-element transition on the picture.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.reverse.activities.ReserveDetailActivity;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.List;

/**
 * 预约推荐商品（大图或小图）
 */

public class ReserveHotAdapter extends RecyclerView.Adapter<ReserveHotAdapter.HotViewHolder> {

    public static class HotViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView pictureView;
        TextView titleView;
        TextView priceView;

        public HotViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            pictureView = (ImageView) itemView.findViewById(R.id.pic);
            titleView = (TextView) itemView.findViewById(R.id.title);
            priceView = (TextView) itemView.findViewById(R.id.price);
        }
    }

    private Context context;
    private List<ReserveItem> items;
    /**
     * Fixes both the inflated layout and which picture and size bindHolder loads.
     */
    private boolean small;

    public ReserveHotAdapter(boolean small , List<ReserveItem> items) {
        this.small = small;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(HotViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public HotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HotViewHolder createHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        if (small) {
            view = inflater.inflate(R.layout.mbusiness_item_area_hot_small, parent, false);
        } else {
            view = inflater.inflate(R.layout.mbusiness_item_area_hot_big, parent, false);
        }

        return new HotViewHolder(view);
    }

    public void bindHolder(final HotViewHolder holder, int position) {
        final ReserveItem item = items.get(position);
        // Small cards use the square pic at 90 by 90; large cards prefer rectanglePic, falling
        // back to pic when it is null or empty, and request it with -1 as the width and 160 as the
        // height.
        if (small) {
            String url = ImageUrlUtils.getResizedUrl(context, item.getPic(), 90, 90);
            Picasso.with(context).load(url).placeholder(R.mipmap.def_item).
                    into(holder.pictureView);
        } else {
            String picture = TextUtils.isEmpty(item.getRectanglePic())?item.getPic():item.getRectanglePic();
            String url = ImageUrlUtils.getResizedUrl(context, picture, -1, 160);
            Picasso.with(context).load(url).placeholder(R.mipmap.def_item).into(holder.pictureView);
        }

        holder.titleView.setText(item.getName());
        // The price shown is the deposit, formatted by PriceUtils.formatPrice and inserted into
        // the product_price resource pattern.
        holder.priceView.setText(String.format(context.getString(R.string.product_price),
                PriceUtils.formatPrice(item.getDeposit())));
        PriceUtils.applyPriceStyle(holder.priceView);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the id, the mall id only when non-empty, and the
                // whole item serialized to JSON with Gson under "reserveItem".
                Intent intent = new Intent(context, ReserveDetailActivity.class);
                intent.putExtra("id", item.getId());
                if (!TextUtils.isEmpty(item.getMallId())){
                    intent.putExtra("mallId", item.getMallId());
                }
                intent.putExtra("reserveItem", new com.google.gson.Gson().toJson(item));
                // The cast requires the RecyclerView's context to be an Activity; the picture view
                // is the shared element, matched by the reserve_transition_name string.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                        holder.pictureView,
                        context.getString(R.string.reserve_transition_name));
                ActivityCompat.startActivity(context, intent, options.toBundle());
            }
        });
    }
}
