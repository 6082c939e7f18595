/*
 * Drives a RecyclerView of shop rows, optionally led by one header row at position 0, and opens
 * ShopActivity for a tapped shop. getItemViewType picks one of three layouts for each position,
 * onCreateViewHolder inflates it through createHolder, and onBindViewHolder fills it through
 * bindShop. The showHeader flag is shared by the count, type and bind methods, which shift
 * positions by one while it is true, so all three must agree on that offset. Shops with either
 * kind of voucher get VoucherShopViewHolder, which binds the plain shop fields first and then its
 * voucher lines.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;

import java.util.List;

public class ShopListAdapter extends RecyclerView.Adapter  {
    private Context context;
    private List<BusinessShop> shops;
    /**
     * True by default; while it is true, position 0 is the header and shop i sits at position i+1.
     */
    private boolean showHeader = true;
    /**
     * Pixels left for the name and tag together: the screen width minus 116 dp, measured once in
     * the constructor.
     */
    private int contentWidth;
    /**
     * Room kept for the tag, 70 dp in pixels.
     */
    private int tagWidth;

    public ShopListAdapter(List<BusinessShop> shops, Context context){
        this.shops = shops;
        this.context = context;
        DisplayMetrics dm = new DisplayMetrics();
        // The context must be an Activity, since its window gives the display size; any other
        // context makes this cast throw ClassCastException.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        contentWidth = dm.widthPixels - dpToPx(context, 116);
        tagWidth = dpToPx(context,70);
    }

    public  static int dpToPx(Context context, float dp) {
        // The dp value is truncated to an int before conversion, so 1.5 dp is converted as 1 dp.
        return PriceUtils.dpToPx(context, (int) dp);
    }

    @Override
    public int getItemCount() {
        int count=0;
        // A null or empty shop list gives no rows at all, not even the header. With 5 shops the
        // count is 6 with the header and 5 without.
        if (showHeader){
            if (shops != null && !shops.isEmpty()){
                count=shops.size()+1;
            }
        }else {
            if (shops != null && !shops.isEmpty()){
                count=shops.size();
            }
        }
        return count;
    }

    public ShopViewHolder createHolder(ViewGroup parent, int viewType) {
        // Type -1 inflates the header layout but still gets a plain ShopViewHolder, which bindShop
        // leaves unbound.
        if (viewType == -1){
            return new ShopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_activity_item_shop_list_head, parent, false));
        }else if (viewType == 1){
            return new VoucherShopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_activity_item_shop_list_tag, parent, false));
        }else{
            return new ShopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_activity_item_shop_list, parent, false));
        }
    }

    public void bindShop(ShopViewHolder holder, int position) {
        if (showHeader){
            // Position 0 is the header and gets no shop data; position 3 binds shop 2.
            if (position > 0){
                holder.bind(shops.get(position-1), context);
            }
        }else{
            holder.bind(shops.get(position), context);
        }
    }

    public void setShowHeader(boolean showHeader) {
        // Nothing is redrawn here; the rows shift by one only after the adapter is notified of the
        // change.
        this.showHeader = showHeader;
    }

    // -1: header, 1: shop with vouchers, 0: plain shop
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (showHeader){
            if (position == 0){
                type = -1;
            }else{
                BusinessShop shop = shops.get(position - 1);
                // A shop is type 1 if either voucher list is non-null and non-empty. Since &&
                // binds tighter than ||, each null check guards its own list.
                if (shop.getVoucher() != null && !shop.getVoucher().isEmpty() || (shop.getJianVoucher() != null && !shop.getJianVoucher().isEmpty())){
                    type = 1;
                }
            }
        }else{
            BusinessShop shop = shops.get(position);
            if (shop.getVoucher() != null && !shop.getVoucher().isEmpty() || (shop.getJianVoucher() != null && !shop.getJianVoucher().isEmpty())){
                type = 1;
            }
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder made by createHolder is a ShopViewHolder or its subclass, so this cast
        // holds for all three types.
        bindShop((ShopViewHolder) holder, position);
    }

    public class ShopViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private RatingBar ratingBar;
        private TextView tagView;
        private TextView scoreText;
        private TextView closeText;
        private TextView sellText;
        private LinearLayout addressLayout;
        private LinearLayout deliveryLayout;
        private TextView addressText;
        private TextView distanceText;
        private TextView deliveryText;
        private TextView deliveryStartText;
        private TextView deliveryDistanceText;

        public ShopViewHolder(View root) {
            super(root);
            icon = (ImageView)root.findViewById(R.id.icon);
            title = (TextView)root.findViewById(R.id.title);
            tagView = (TextView)root.findViewById(R.id.business_shop_tag);
            ratingBar = (RatingBar)root.findViewById(R.id.business_shop_scope);
            scoreText = (TextView)root.findViewById(R.id.business_shop_scope_txt);
            sellText = (TextView)root.findViewById(R.id.business_shop_sell);
            addressLayout = (LinearLayout)root.findViewById(R.id.ll_address);
            addressText = (TextView)root.findViewById(R.id.tv_address);
            distanceText = (TextView)root.findViewById(R.id.tv_distance);
            deliveryLayout = (LinearLayout)root.findViewById(R.id.ll_delivery);
            deliveryText = (TextView)root.findViewById(R.id.tv_delivery);
            deliveryStartText = (TextView)root.findViewById(R.id.tv_delivery_start);
            deliveryDistanceText = (TextView)root.findViewById(R.id.tv_distance1);
            closeText = (TextView)root.findViewById(R.id.waimai_shop_close);
        }

        public void bind(final BusinessShop shop, final Context context){
            // The listener is set again at each bind, so a recycled row opens the shop it now
            // shows, passing that shop's object id as the "id" extra.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShopActivity.class);
                    intent.putExtra("id", shop.getObjectId());
                    context.startActivity(intent);
                }
            });
            Picasso.with(context).load(ImageUrlUtils.getResizedUrl(context, shop.getLogo(), 86, 86)).placeholder(R.mipmap.def_item).error(R.mipmap.def_item).into(icon);
            title.setText(shop.getName());
            ratingBar.setRating(shop.getScore());
            // The same score fills the rating stars and is printed through the rate format string.
            scoreText.setText(String.format(context.getString(R.string.bbc_rate_format), shop.getScore()));

            if (shop.getTags() != null && !shop.getTags().isEmpty()) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(shop.getTags().get(0));
                // The width this shop's name takes, measured now: getWidth would be the last
                // layout pass's, of a previously bound shop or 0 before the first layout.
                int titleWidth = (int) title.getPaint().measureText(title.getText().toString());
                // The name never gets more than the content width minus the tag room, and the tag
                // takes whatever the name leaves. With 500 px of content and 200 px of tag room, a
                // 180 px name lets the tag grow to 320 px; a 400 px name is capped at 300 px and
                // the tag gets 200 px.
                title.setMaxWidth(contentWidth - tagWidth);
                if (titleWidth < (contentWidth - tagWidth)) {
                    tagView.setMaxWidth(contentWidth - titleWidth);
                } else {
                    tagView.setMaxWidth(tagWidth);
                }

            } else {
                tagView.setVisibility(View.GONE);
                // Text and widths are reset because a recycled row still holds the previous shop's
                // values.
                tagView.setText("");
                title.setMaxWidth(contentWidth);
                tagView.setMaxWidth(0);
            }

            int beginMoney = shop.getBeginMoney();
            int distMoney = shop.getDistMoney();
            // With no minimum order and no delivery fee the row shows the address; otherwise it
            // shows the delivery amounts.
            if (beginMoney == 0 && distMoney == 0){
                addressLayout.setVisibility(View.VISIBLE);
                deliveryLayout.setVisibility(View.GONE);
                addressText.setText(BusinessIndexAdapter.formatAddress(shop.getAddress()));
            }else{
                addressLayout.setVisibility(View.GONE);
                deliveryLayout.setVisibility(View.VISIBLE);
                // Money is held as whole hundredths and divided by 100 for display, so 1500 is
                // formatted as 15.0.
                deliveryStartText.setText(PriceUtils.formatPriceText(context, String.format(context.getString(R.string.bbc_shop_list_delivery_start), beginMoney / 100.0f)));
                deliveryText.setText(PriceUtils.formatPriceText(context, String.format(context.getString(R.string.bbc_shop_list_delivery), distMoney / 100.0f)));
            }
            // The distance goes into both layouts, since either one may be the visible one.
            distanceText.setText(String.format(context.getString(R.string.bbc_shop_list_distance), shop.getDistance()));
            deliveryDistanceText.setText(String.format(context.getString(R.string.bbc_shop_list_distance), shop.getDistance()));

            // A resource boolean decides, per build's resources, whether the monthly sales line
            // appears at all.
            if (ShopListAdapter.this.context.getResources().getBoolean(R.bool.mall_shop_hide_month_sales_volume)) {
                sellText.setVisibility(View.GONE);
            } else {
                sellText.setVisibility(View.VISIBLE);
                sellText.setText(String.format(context.getString(R.string.bbc_waimai_item_sell_count), shop.getMonthSalesVolume()));
            }

            // An openUp value of 1 shows the closed notice; any other value hides it.
            if (shop.getOpenUp() == 1) {
                closeText.setVisibility(View.VISIBLE);
            } else {
                closeText.setVisibility(View.GONE);
            }
        }
    }


    public class VoucherShopViewHolder extends ShopViewHolder{
        private LinearLayout voucherLayout,saleLayout;
        private TextView voucherText,saleText;

        public VoucherShopViewHolder(View root) {
            super(root);
            saleLayout = (LinearLayout)root.findViewById(R.id.ll_sale);
            saleText = (TextView)root.findViewById(R.id.tv_sale_info);
            voucherLayout = (LinearLayout)root.findViewById(R.id.ll_voucher);
            voucherText = (TextView)root.findViewById(R.id.tv_voucher_info);

            View line = root.findViewById(R.id.line);
            line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        public void bind(final BusinessShop shop, final Context context){
            // The plain shop fields are bound first; then each voucher list either fills its line
            // or hides it and clears its text.
            super.bind(shop, context);

            List<Voucher> vouchers = shop.getVoucher();
            if (vouchers != null && !vouchers.isEmpty()){
                voucherLayout.setVisibility(View.VISIBLE);
                String text = "";
                for (Voucher v : vouchers){
                    // Each voucher adds one formatted piece, and every ".00" is removed from it,
                    // so a whole amount loses its zero decimals while one such as 10.50 keeps
                    // them.
                    text += String.format(context.getString(R.string.bbc_shop_list_voucher), PriceUtils.formatPrice(v.getFaceValue()))
                            .replaceAll("\\.00","");
                }
                // drop the trailing separator
                voucherText.setText(text.substring(0,text.length()-1));
            }else{
                voucherLayout.setVisibility(View.GONE);
                voucherText.setText("");
            }

            List<Voucher> jianVouchers = shop.getJianVoucher();
            if (jianVouchers != null && !jianVouchers.isEmpty()){
                saleLayout.setVisibility(View.VISIBLE);
                String text = "";
                for (Voucher v : jianVouchers){
                    // Each entry carries both the threshold amount and the amount off, formatted
                    // the same way; the last character is cut off as for the vouchers above.
                    text += String.format(context.getString(R.string.bbc_shop_list_voucher_jian), PriceUtils.formatPrice(v.getManJianMoney()),PriceUtils.formatPrice(v.getFaceValue()))
                            .replaceAll("\\.00","");
                }
                saleText.setText(text.substring(0,text.length()-1));
            }else{
                saleLayout.setVisibility(View.GONE);
                saleText.setText("");
            }
        }
    }
}
