/*
 * Feeds a RecyclerView with newly listed reservable items in a single card layout showing tags,
 * picture, name, deposit and reservation count. createHolder stores the parent's Context in a
 * field that bindHolder needs for building tag views, loading images, reading resources and
 * launching the detail screen, so binding depends on a holder having been created. Tapping a card
 * opens ReserveDetailActivity with a shared-element transition on the picture, carrying the item's
 * id, mall id and JSON form.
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
import com.ixdelin.mobile.module.common.widget.AutoNextLineLayout;
import com.ixdelin.mobile.module.reverse.activities.ReserveDetailActivity;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约新品推荐
 */

public class ReserveNewAdapter extends RecyclerView.Adapter<ReserveNewAdapter.NewViewHolder> {

    /**
     * tagLayout is refilled with freshly created TextViews on every bind, while the other views
     * are only updated.
     */
    public static class NewViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        AutoNextLineLayout tagLayout;
        ImageView pictureView;
        TextView titleView;
        TextView priceView;
        TextView countView;

        public NewViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            pictureView = (ImageView) itemView.findViewById(R.id.pic);
            titleView = (TextView) itemView.findViewById(R.id.title);
            priceView = (TextView) itemView.findViewById(R.id.price);
            countView = (TextView) itemView.findViewById(R.id.count);
            tagLayout = (AutoNextLineLayout) itemView.findViewById(R.id.reserve_tag);
        }
    }

    private Context context;
    private List<ReserveItem> items;

    public ReserveNewAdapter(List<ReserveItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(NewViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public NewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public NewViewHolder createHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        view = inflater.inflate(R.layout.mbusiness_item_area_new, parent, false);
        return new NewViewHolder(view);
    }

    public void bindHolder(final NewViewHolder holder, int position) {
        final ReserveItem item = items.get(position);
        // Clearing first is required because holders are recycled; without it a reused card would
        // keep the previous item's tags and add the new ones after them.
        holder.tagLayout.removeAllViews();
        ArrayList<String> tags = item.getTags();
        // A null tag list leaves the layout empty; each tag becomes a 10sp text view with a gray
        // frame background.
        if (tags != null){
            for (String tag : tags){
                TextView textView = new TextView(context);
                textView.setText(tag);
                textView.setTextSize(10);
                textView.setBackgroundResource(R.drawable.btn_frame_gray);
                textView.setTextColor(context.getResources().getColor(R.color.r_color_assist_1));
                holder.tagLayout.addView(textView);

            }
        }
        // Prefers rectanglePic and falls back to pic when it is null or empty; the same
        // placeholder doubles as the error image if loading fails.
        String picture = TextUtils.isEmpty(item.getRectanglePic())?item.getPic():item.getRectanglePic();
        String url = ImageUrlUtils.getResizedUrl(context, picture, -1, 160);
        Picasso.with(context).load(url).placeholder(R.mipmap.def_item).error(R.mipmap.def_item).
                into(holder.pictureView);

        holder.titleView.setText(item.getName());
        String format = context.getString(R.string.re_fragment_reserve_money_unit);
        // The deposit is divided by 100 as a double before formatting, so a deposit of 1250 is
        // passed to the pattern as 12.5; the result then goes through PriceUtils.formatPriceText
        // and the price style.
        double price = ((double)item.getDeposit()) / 100;
        format = String.format(format, price);
        format = PriceUtils.formatPriceText(context,format);
        holder.priceView.setText(format);
        PriceUtils.applyPriceStyle(holder.priceView);
        // The total reservation count fills the activity_reserve_reserved_no pattern.
        String countString = String.format(context.getString(R.string.activity_reserve_reserved_no), item.getTotalReserveNum());
        holder.countView.setText(countString);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras are the id, the mall id only when non-empty, and the item serialized with
                // Gson under "reserveItem".
                Intent intent = new Intent(context, ReserveDetailActivity.class);
                intent.putExtra("id", item.getId());
                if (!TextUtils.isEmpty(item.getMallId())){
                    intent.putExtra("mallId", item.getMallId());
                }
                intent.putExtra("reserveItem", new com.google.gson.Gson().toJson(item));
                // The cast needs the RecyclerView's context to be an Activity; the card picture is
                // the shared element, named by reserve_transition_name.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                        holder.pictureView,
                        context.getString(R.string.reserve_transition_name));
                ActivityCompat.startActivity(context, intent, options.toBundle());
            }
        });
    }
}
