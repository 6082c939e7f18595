/*
 * Shows reservation items in a RecyclerView. Each item's tag list decides its view type, and that
 * type plus a flag fixed at construction pick one of four row layouts. A view holder caches the
 * row's views, fills them from the item, and opens the detail screen with a shared-element
 * transition when tapped. Rows with tags use a holder subclass that runs the base binding first
 * and then rebuilds the tag chips. All holders read the adapter's item list and activity.
 */
package com.ixdelin.mobile.module.reverse.adapter2;

import android.app.Activity;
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
import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.common.widget.AutoNextLineLayout;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.activities.ReserveDetailActivity;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.List;

public class ReserveAdapter extends RecyclerView.Adapter<ReserveAdapter.ReserveViewHolder> {

    /**
     * Used to inflate rows, load images, read strings and start the detail screen with a
     * transition.
     */
    private Activity activity;
    /**
     * Chooses between the two sets of row layouts in onCreateViewHolder; it is set only at
     * construction.
     */
    private boolean useAltLayout;
    /**
     * Stays null when the two-argument constructor is used, so getItemCount then reports zero
     * rows.
     */
    private List<ReserveItem> items;

    public ReserveAdapter(Activity activity, boolean useAltLayout) {
        this.activity = activity;
        this.useAltLayout = useAltLayout;
    }

    /** The adapter of a list of its own: a row for each item. */
    public ReserveAdapter(List<ReserveItem> items, Activity activity, boolean useAltLayout) {
        this(activity, useAltLayout);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // The null check lets an adapter built without a list be attached to a RecyclerView and
        // show nothing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 11 when the item has at least one tag and 10 when the tag list is null or empty,
        // so a tag holder is only created for items whose tag list it can iterate.
        List<String> tags = items.get(position).getTags();
        return tags != null && !tags.isEmpty() ? 11 : 10;
    }

    @Override
    public void onBindViewHolder(ReserveViewHolder holder, int position) {
        // Delegates to the overload that takes the item itself, which hands the binding to the
        // holder.
        onBindViewHolder(holder, items.get(position));
    }


    @Override
    public ReserveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // view type 11 is the item layout that shows a tag row
        if (useAltLayout) {
            // Alternative layouts: the tag holder for type 11, the plain holder for any other
            // type.
            return viewType == 11 ? new ReserveTagViewHolder(LayoutInflater.from(activity).inflate(R.layout.mreserve_item_reserve_tag2, parent, false)) : new ReserveViewHolder(LayoutInflater.from(activity).inflate(R.layout.mreserve_item_reserve2, parent, false));
        } else {
            return viewType == 11 ? new ReserveTagViewHolder(LayoutInflater.from(activity).inflate(R.layout.mreserve_item_reserve_tag, parent, false)) : new ReserveViewHolder(LayoutInflater.from(activity).inflate(R.layout.mreserve_item_reserve, parent, false));
        }
    }

    /**
     * Passes the adapter's activity so the holder can load images, format text and start the
     * detail screen.
     */
    public void onBindViewHolder(final ReserveViewHolder holder, final ReserveItem item) {

        holder.bind(item, activity);
    }


    /**
     * Looks up the row's child views once when the holder is created, so each rebind only sets
     * their contents.
     */
    public static class ReserveViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private TextView subtitleView;
        private TextView moneyView;
        private TextView voucherView;
        private TextView reservedNoView;
        private View closeTagView;

        public ReserveViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            titleView = (TextView) itemView.findViewById(R.id.title);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
            moneyView = (TextView) itemView.findViewById(R.id.money);
            voucherView = (TextView) itemView.findViewById(R.id.tv_voucher);
            reservedNoView = (TextView) itemView.findViewById(R.id.reserved_no);
            closeTagView = itemView.findViewById(R.id.rl_reserve_shop_close_tag);
        }

        public void bind(final ReserveItem item, final Activity activity) {

            // Both branches set visibility because a recycled holder otherwise keeps the state of
            // the item it showed before.
            if (item.getOpenUp() == 1) {
                closeTagView.setVisibility(View.VISIBLE);
            } else {
                closeTagView.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen receives the id, the mall id only when it is non-empty,
                    // and the whole item serialized to JSON with Gson.
                    Intent intent = new Intent(activity, ReserveDetailActivity.class);
                    intent.putExtra("id", item.getId());
                    if (!TextUtils.isEmpty(item.getMallId()))
                        intent.putExtra("mallId", item.getMallId());
                    intent.putExtra("reserveItem", new Gson().toJson(item));
                    // The icon is the shared element, and the transition name string links it to
                    // the view on the detail screen.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                            iconView, activity.getString(R.string.reserve_transition_name));
                    ActivityCompat.startActivity(activity, intent, options.toBundle());
                }
            });

            // Requests the picture resized to 86 by 86, showing the default item image while
            // loading and when loading fails.
            Picasso.with(activity).load(ImageUrlUtils.getResizedUrl(activity, item.getPic(), 86, 86)).placeholder(R.mipmap.def_item).error(R.mipmap.def_item).into(iconView);
            titleView.setText(item.getName());
            subtitleView.setText(item.getSubTitle());

            // The deposit is divided by 100.0 before formatting, so a deposit of 1250 reaches the
            // unit string as 12.5.
            String s = PriceUtils.formatPriceText(activity, String.format(activity.getString(R.string.re_fragment_reserve_money_unit), item.getDeposit() / 100.0));
            moneyView.setText(s);
            PriceUtils.applyPriceStyle(moneyView);
            reservedNoView.setText(String.format(activity.getString(R.string.activity_reserve_reserved_no), item.getTotalReserveNum()));

            if(item.isExistsUsableVoucher()){
                voucherView.setVisibility(View.VISIBLE);
            } else {
                voucherView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Created only for view type 11, so the item it binds has a non-null, non-empty tag list.
     */
    public static class ReserveTagViewHolder extends ReserveViewHolder {

        private AutoNextLineLayout tagLayout;

        public ReserveTagViewHolder(View itemView) {
            super(itemView);
            tagLayout = (AutoNextLineLayout)itemView.findViewById(R.id.reserve_tag);
        }

        @Override
        public void bind(final ReserveItem item, Activity activity) {
            super.bind(item, activity);

            // Clears chips left from the previously bound item before adding one small highlighted
            // text view per tag.
            tagLayout.removeAllViews();
            for (String tag : item.getTags()) {
                TextView textView = new TextView(activity);
                textView.setText(tag);
                textView.setTextSize(10f);
                textView.setBackgroundResource(R.drawable.bg_reserve_tag);
                textView.setTextColor(activity.getResources().getColor(R.color.text_color_high_light));
                tagLayout.addView(textView);
            }
        }
    }
}
