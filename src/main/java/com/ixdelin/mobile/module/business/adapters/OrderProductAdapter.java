/*
 * Lists the products of an order through a BaseAdapter, showing each item's cover, title, count,
 * formatted price, custom attributes and any remark. getView reuses rows through a
 * ProductViewHolder stored as the view's tag. When enableRemark has been called, each row shows a
 * remark button that records the row in selectedPosition and launches OrderRemarkInputActivity for
 * a result; the host then hands the entered text to updateRemark, which writes it into the item at
 * selectedPosition and redraws the list. Without remarks, the cart image is shown instead of the
 * remark button.
 */
package com.ixdelin.mobile.module.business.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.OrderDetailActivity;
import com.ixdelin.mobile.module.business.activities.OrderRemarkInputActivity;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.common.util2.ProductIntents;
import com.ixdelin.mobile.module.common.models.Item;

import java.util.List;

/**
 * 订单中购买的产品列表的
 * 适配器
 */
public class OrderProductAdapter extends BaseAdapter {

    /**
     * Holds the row's child views so a recycled row skips the findViewById lookups.
     */
    static class ProductViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView numberView;
        TextView priceView;
        TextView labelView;
        TextView attrView;
        ImageView groupTagView;
        ImageView cartImageView;
        TextView remarkLabel;
        TextView remarkView;
    }

    private Context context;
    private List<Item> items;
    /**
     * Index of the row whose remark button was tapped last; it starts at 0, so an updateRemark
     * call before any tap writes to the first item.
     */
    private int selectedPosition;

    // 默认为false
    // true为加入备注功能
    private boolean remarkEnabled;

    /**
     * Only switches the flag; rows already on screen change only when getView runs again, such as
     * after notifyDataSetChanged.
     */
    public void enableRemark() {
        this.remarkEnabled = true;
    }

    /**
     * Mutates the Item object inside the shared list in place, then notifyDataSetChanged makes
     * getView show the new remark label.
     */
    public void updateRemark(String remark) {
        Item item = items.get(selectedPosition);
        item.setRemark(remark);
        notifyDataSetChanged();
    }

    public OrderProductAdapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so they do not stay attached to an item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View contentView;
        ProductViewHolder holder;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // holder is attached as the tag for later reuse.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            contentView = inflater.inflate(R.layout.item_order_detail_product, parent, false);

            holder = new ProductViewHolder();
            holder.iconView = (ImageView) contentView.findViewById(R.id.item_order_product_icon);
            holder.titleView = (TextView) contentView.findViewById(R.id.item_order_product_title);
            holder.numberView = (TextView) contentView.findViewById(R.id.item_order_product_no);
            holder.priceView = (TextView) contentView.findViewById(R.id.item_order_product_price);
            holder.labelView = (TextView) contentView.findViewById(R.id.product_label);
            holder.attrView = (TextView) contentView.findViewById(R.id.item_order_product_attr);
            holder.groupTagView = (ImageView) contentView.findViewById(R.id.item_order_product_group_tag);
            holder.cartImageView = (ImageView) contentView.findViewById(R.id.cart_image);
            holder.remarkLabel = (TextView) contentView.findViewById(R.id.item_order_remark_txt);
            holder.remarkView = (TextView) contentView.findViewById(R.id.item_order_remark);
            contentView.setTag(holder);
        } else {
            contentView = convertView;
            holder = (ProductViewHolder) contentView.getTag();
        }

        final Item item = items.get(position);
        String icon = item.getCoverIcon();
        final String title = item.getTitle();
        int number = item.getCount();
        long price = item.getPrice();
        String attr = item.getCustomAttrInfo();
        int groupId = item.getGroupId();
        final String productId = String.valueOf(item.getProductId());

        if (groupId > 0) {
            holder.groupTagView.setVisibility(View.GONE);
        } else {
            holder.groupTagView.setVisibility(View.GONE);
        }

        String url = ImageUrlUtils.getResizedUrl(context, icon, 86, 86);
        Picasso.with(context).load(url).placeholder(R.mipmap.def_item).
                into(holder.iconView);

        holder.titleView.setText(title);

        // Count and price go through string resources used as format patterns; the price is first
        // turned into text by PriceUtils.formatPrice and then styled on the view.
        String noString = context.getString(R.string.activity_my_order_product_no);
        noString = String.format(noString, number);
        holder.numberView.setText(noString);

        holder.priceView.setVisibility(View.VISIBLE);
        String priceString = context.getString(R.string.activity_my_order_product_price);
        priceString = String.format(priceString, PriceUtils.formatPrice(price));
        holder.priceView.setText(priceString);
        PriceUtils.applyPriceStyle(holder.priceView);

        holder.attrView.setText(attr);

        String labels = "";
        if (TextUtils.isEmpty(labels)) {
            holder.labelView.setVisibility(View.GONE);
        } else {
            holder.labelView.setVisibility(View.VISIBLE);
            holder.labelView.setText(labels);
        }

        // The row click opens the product page built by ProductIntents.create from the product id;
        // any exception from building or starting it is printed and the tap does nothing.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = ProductIntents.create(context, productId);
                    context.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The remark label is hidden for a null or empty remark and otherwise shows the remark
        // resource text followed directly by the remark.
        if (TextUtils.isEmpty(item.getRemark())) {
            holder.remarkLabel.setVisibility(View.GONE);
        } else {
            holder.remarkLabel.setText(context.getString(R.string.activity_common_remark1)
                    .concat(item.getRemark()));
            holder.remarkLabel.setVisibility(View.VISIBLE);
        }

        // The remark button and the cart image are mutually exclusive: enabling remarks shows the
        // button and hides the image, and the reverse otherwise.
        if (remarkEnabled) {
            holder.remarkView.setVisibility(View.VISIBLE);
            holder.remarkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded before launching so updateRemark knows which item the returned text
                    // belongs to; position is the final parameter captured at bind time.
                    selectedPosition = position;
                    Intent intent = new Intent(context, OrderRemarkInputActivity.class);
                    // The host Activity must handle REQUEST_REMARK and pass the returned remark to
                    // updateRemark. The context must be an Activity for this cast.
                    intent.putExtra("intent_key_product_item", item);
                    ((Activity) context).startActivityForResult(intent, OrderDetailActivity.REQUEST_REMARK);
                }
            });
            holder.cartImageView.setVisibility(View.GONE);
        } else {
            holder.remarkView.setVisibility(View.GONE);
            holder.cartImageView.setVisibility(View.VISIBLE);
        }

        return contentView;
    }
}
