/*
 * Binds a list of orders to rows of a list view, each row showing the mall title, a status text
 * picked from the order's status code, a stack of product rows, a totals summary and the creation
 * time. Each row's child views are found once, kept in an OrderViewHolder stored as the row's tag,
 * and reused when the row is recycled. Inside a recycled row, existing product rows are reused,
 * extra ones inflated and leftover ones hidden, so the visible count matches the order's items.
 * Tapping the product area opens the order detail screen for that order.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.OrderDetailActivity;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.util2.DateUtils;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 订单Adapter
 */

public class OrderAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so getCount and getView read whatever this list holds at call time; it
     * must not be null.
     */
    private List<Order> orders;

    public OrderAdapter(Context context, List<Order> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int i) {
        return orders.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order rather than any order field.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder viewHolder;
        // A null convertView means no recycled row is available: inflate a new one without
        // attaching it to the parent and cache its views in a holder; otherwise reuse the holder
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.mbusiness_item_order, parent, false);
            viewHolder = new OrderViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.mall_title);
            viewHolder.stateView = (TextView) convertView.findViewById(R.id.item_order_state);
            viewHolder.productsLayout = (LinearLayout) convertView.findViewById(R.id.item_order_products);
            viewHolder.summaryView = (TextView) convertView.findViewById(R.id.order_detail_info);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.order_ts);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderViewHolder) convertView.getTag();
        }
        // Declared final so the click listener created below captures this row's order.
        final Order order = orders.get(position);

        // mall title of the order
        viewHolder.titleView.setText(order.getMallTitle());

        //订单状态
        viewHolder.stateView.setOnClickListener(null);

        // Unlisted statuses such as 8, 9 or above 12 show no state text.
        switch (order.getOrderStatus()) {
            case 1:
                viewHolder.stateView.setText(R.string.activity_my_order_state_need_pay);
                break;
            case 2:
                // Status 2 has two texts, picked by the express value: 3 gets the shipper-receive
                // text, any other value the deliver text.
                if (order.getExpress() == 3) {
                    viewHolder.stateView.setText(R.string.bbc_activity_order_state_waiting_shipper_receive);
                } else {
                    viewHolder.stateView.setText(R.string.activity_my_order_state_deliver);
                }
                break;
            case 3:
                viewHolder.stateView.setText(R.string.activity_my_order_state_delivered);
                break;
            case 4:
                viewHolder.stateView.setText(R.string.activity_my_order_state_done);
                break;
            case 5:
                viewHolder.stateView.setText(R.string.activity_my_order_state_commented);
                break;
            case 6:
            case 7:
                viewHolder.stateView.setText(R.string.activity_my_order_state_canceled);
                break;
            case 10:
                viewHolder.stateView.setText(R.string.bbc_activity_order_state_waiting_shopping);
                break;
            case 11:
                viewHolder.stateView.setText(R.string.bbc_activity_order_state_shopping);
                break;
            case 12:
                viewHolder.stateView.setText(R.string.bbc_activity_order_state_shopped);
                break;
            default:
                viewHolder.stateView.setText("");
                break;
        }

        //填充商品Layout
        int itemSize = order.getItems().size();
        // Product rows left over from an earlier bind of this recycled row; they are reused before
        // new ones are inflated.
        int childSize = viewHolder.productsLayout.getChildCount();
        // With zero items the loop below never runs, so every leftover child is hidden here.
        if (itemSize == 0) {
            for (int j = 0; j < childSize; j++) {
                viewHolder.productsLayout.getChildAt(j).setVisibility(View.GONE);
            }
        }

        for (int i = 0; i < itemSize; i++) {
            Item item = order.getItems().get(i);
            View productLayout;
            // Reused children are set VISIBLE again because an earlier bind may have hidden them.
            if (i < childSize) {
                productLayout = viewHolder.productsLayout.getChildAt(i);
                productLayout.setVisibility(View.VISIBLE);
            } else {
                // Only reached when the order has more items than the row has children, so the
                // product layout grows to the largest order it has shown.
                productLayout = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_order_submit_product, null);
                viewHolder.productsLayout.addView(productLayout);
            }

            ImageView cover = (ImageView) productLayout.findViewById(R.id.item_order_product_icon);
            Picasso.with(context)
                    .load(ImageUrlUtils.getResizedUrl(context, item.getCoverIcon(), 86, 86))
                    .placeholder(R.mipmap.def_item)
                    .into(cover);
            ((TextView) productLayout.findViewById(R.id.item_order_product_title)).setText(item.getTitle());
            ((TextView) productLayout.findViewById(R.id.item_order_product_price)).setText(String.format(context.getString(R.string.activity_my_order_total), PriceUtils.formatPrice(item.getPrice())));
            PriceUtils.applyPriceStyle((TextView) productLayout.findViewById(R.id.item_order_product_price));
            ((TextView) productLayout.findViewById(R.id.item_order_product_no)).setText(String.format(context.getString(R.string.activity_my_order_product_no), item.getCount()));

            // hide the product label in order items
            (productLayout.findViewById(R.id.product_label)).setVisibility(View.GONE);
            ((TextView) productLayout.findViewById(R.id.item_order_product_attr)).setText(item.getCustomAttrInfo());

            // show the group tag for group purchase items
            if (item.getGroupId() > 0) {
                // Visibility is set in both branches because a reused product row may still carry
                // the tag state of an earlier item.
                productLayout.findViewById(R.id.item_order_product_group_tag).setVisibility(View.VISIBLE);
            } else {
                productLayout.findViewById(R.id.item_order_product_group_tag).setVisibility(View.GONE);
            }

            // After the last item, the trailing children are hidden; for example, with 2 items and
            // 4 children, at i = 1 children 2 and 3 are set GONE.
            if (i + 1 == itemSize) {
                int shouldHideSize = childSize;
                for (int j = i + 1; j < shouldHideSize; j++) {
                    viewHolder.productsLayout.getChildAt(j).setVisibility(View.GONE);
                }
            }
        }

        // A new listener is set on every bind so a recycled row opens the order it now shows; the
        // order id goes to the detail screen under the extra "id".
        viewHolder.productsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("id", order.getId());
                context.startActivity(intent);
            }
        });

        // Total quantity over all items, e.g. counts 2 and 3 give 5; it is 0 when the order has no
        // items.
        int sumCount = 0;
        for (Item item : order.getItems()) {
            sumCount += item.getCount();
        }
        // The freight fee is divided by 100 as a float before formatting, e.g. 1250 becomes 12.5.
        viewHolder.summaryView.setText(String.format(context.getString(R.string.activity_my_order_summary_info), sumCount, PriceUtils.formatPrice(order.getRealPrice()), order.getFreightFee() / 100.0f));
        PriceUtils.applyPriceStyle(viewHolder.summaryView);

        viewHolder.timeView.setText(String.format(context.getString(R.string.activity_my_order_order_time), DateUtils.format(order.getCreatedAt(), "yyyy-MM-dd HH:mm:ss")));

        return convertView;
    }

    /**
     * Cached child views of one order row, kept in the row's tag so findViewById runs only when
     * the row is first inflated.
     */
    static class OrderViewHolder {
        TextView titleView;
        TextView stateView;
        LinearLayout productsLayout;
        TextView summaryView;
        TextView timeView;
    }
}
