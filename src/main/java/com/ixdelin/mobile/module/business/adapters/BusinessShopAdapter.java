/*
 * Feeds a RecyclerView with shop cards in one of two layouts fixed at construction: a compact card
 * showing the logo, or a large card showing a background image, a circular logo and a formatted
 * score. onCreateViewHolder and onBindViewHolder only delegate to the public createHolder and
 * bindHolder. createHolder stores the parent's Context in a field that bindHolder then uses for
 * image loading, strings and navigation, so binding relies on at least one holder having been
 * created first. Tapping a card opens ShopActivity with the shop's object id.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.models.BusinessShop;
import com.ixdelin.mobile.module.common.util2.CircleTransformation;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;

import java.util.List;

public class BusinessShopAdapter extends RecyclerView.Adapter<BusinessShopAdapter.ShopViewHolder> {

    /**
     * Caches the child views, looked up once per inflated card; avatarView and scoreView are read
     * only when the adapter is in large mode.
     */
    public static class ShopViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView pictureView;
        TextView titleView;
        ImageView avatarView;
        RatingBar ratingBar;
        TextView scoreView;

        public ShopViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            pictureView = (ImageView) itemView.findViewById(R.id.pic);
            titleView = (TextView) itemView.findViewById(R.id.title);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            ratingBar = (RatingBar) itemView.findViewById(R.id.rating);
            scoreView = (TextView) itemView.findViewById(R.id.score);
        }
    }

    private Context context;
    private List<BusinessShop> shops;
    /**
     * Set once in the constructor and read by both createHolder and bindHolder, so a holder's
     * layout and the fields bindHolder fills always agree.
     */
    private boolean small;

    public BusinessShopAdapter(boolean small, List<BusinessShop> shops) {
        this.small = small;
        this.shops = shops;
    }

    @Override
    public int getItemCount() {
        return shops.size();
    }

    @Override
    public void onBindViewHolder(ShopViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ShopViewHolder createHolder(ViewGroup parent, int viewType) {
        // Captured here because the constructor takes no Context; every later bind reads this
        // field.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        if (small) {
            view = inflater.inflate(R.layout.mbusiness_item_area_mall_small, parent, false);
        } else {
            view = inflater.inflate(R.layout.mbusiness_item_area_mall_big, parent, false);
        }

        return new ShopViewHolder(view);
    }

    public void bindHolder(ShopViewHolder holder, int position) {
        final BusinessShop shop = shops.get(position);
        // Small cards load the logo at 90 by 90 into the main picture and touch neither avatarView
        // nor scoreView; large cards load the background at 260 by 140 plus a 30 by 30 logo
        // cropped by CircleTransformation.
        if (small) {
            String url = ImageUrlUtils.getResizedUrl(context, shop.getLogo(), 90, 90);
            Picasso.with(context).load(url).placeholder(R.mipmap.def_item).
                    into(holder.pictureView);
        } else {
            String background = ImageUrlUtils.getResizedUrl(context, shop.getBackground(), 260, 140);
            Picasso.with(context).load(background).placeholder(R.mipmap.bg_b2b2c_shop).
                    into(holder.pictureView);
            String avatar = ImageUrlUtils.getResizedUrl(context, shop.getLogo(), 30, 30);
            Picasso.with(context).load(avatar).transform(new CircleTransformation()).placeholder(R.mipmap.def_item).
                    into(holder.avatarView);
            // The score is the single argument of the bbc_rate_format string resource.
            holder.scoreView.setText(String.format(context.getString(R.string.bbc_rate_format), shop.getScore()));
        }

        // Title and star rating are set in both modes, so both layouts must provide the title and
        // rating ids.
        holder.titleView.setText(shop.getName());
        holder.ratingBar.setRating(shop.getScore());

        // The listener is replaced on every bind so a recycled card opens the shop it currently
        // shows, passed as the "id" extra.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopActivity.class);
                intent.putExtra("id", shop.getObjectId());
                context.startActivity(intent);
            }
        });
    }
}
