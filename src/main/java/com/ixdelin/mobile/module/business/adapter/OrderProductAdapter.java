/*
 * Shows each item of one order as a list row with image, title, quantity, price, attributes and
 * remark, and wires the row's actions. getView fills a recycled row from the item at its position
 * and from the shared order, and attaches click handlers that open the product page, copy the item
 * into the cart, open the remark editor or open a group detail screen. enableRemark switches every
 * row from the cart button to a remark editor. updateRemark writes the editor's result to the item
 * whose row was clicked, recorded in remarkPosition, and then redraws.
 */
package com.ixdelin.mobile.module.business.adapter;

import com.squareup.picasso.Picasso;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.OrderDetailActivity;
import com.ixdelin.mobile.module.business.activities.OrderRemarkInputActivity;
import com.ixdelin.mobile.module.business.cart.CartStorage;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.common.util2.ProductIntents;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderProductAdapter extends BaseAdapter {

    private Context context;
    /**
     * The order's item list, indexed by list position; getCount, getItem, getView and updateRemark
     * all read it.
     */
    private List<Item> items;

    // 构造函数传入数据
    public OrderProductAdapter(Context context, Order order) {
        this.context = context;
        // The items come from the order, and the order itself is kept for the mall, delivery and
        // status values read while binding rows and copying items to the cart.
        this.items = order.getItems();
        this.order = order;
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
        // The position doubles as the id, so an id follows the row's place in the list rather than
        // the item.
        return position;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row; the holder is stored
     * on the row as its tag.
     */
    static class ProductViewHolder {
        ImageView icon;
        TextView title;
        TextView productNo;
        TextView price;
        TextView remarkLabel;
        TextView remark;
        TextView productLabel;
        TextView attr;
        ImageView groupTag;
        ImageView cartImage;
        View otherInfoLayout;
        TextView checkInfo;
        TextView groupInfoDetail;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ProductViewHolder holder;
        // Inflating against the parent without attaching applies the parent's layout params while
        // leaving the ListView to add the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_order_detail_product, parent, false);

            holder = new ProductViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_order_product_icon);
            holder.title = (TextView) convertView.findViewById(R.id.item_order_product_title);
            holder.productNo = (TextView) convertView.findViewById(R.id.item_order_product_no);
            holder.price = (TextView) convertView.findViewById(R.id.item_order_product_price);
            holder.productLabel = (TextView) convertView.findViewById(R.id.product_label);
            holder.attr = (TextView) convertView.findViewById(R.id.item_order_product_attr);
            holder.groupTag = (ImageView) convertView.findViewById(R.id.item_order_product_group_tag);
            holder.cartImage = (ImageView) convertView.findViewById(R.id.cart_image);
            holder.remarkLabel = (TextView) convertView.findViewById(R.id.item_order_remark_txt);
            holder.remark = (TextView) convertView.findViewById(R.id.item_order_remark);
            holder.otherInfoLayout = convertView.findViewById(R.id.order_other_info_layout);
            holder.checkInfo = (TextView) convertView.findViewById(R.id.item_order_check_info);
            holder.groupInfoDetail = (TextView) convertView.findViewById(R.id.order_group_info_detail);
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        final Item item = items.get(position);

        String icon = item.getCoverIcon();
        String title = item.getTitle();
        // A positive floating count wins over the whole count, so 1.5 is shown as it is, while a
        // floating count of 0 falls back to getCount, for example 3.
        float count = item.getFloatingCount() > 0 ? item.getFloatingCount() : item.getCount();
        long price = item.getPrice();
        String attr = item.getCustomAttrInfo();
        int groupId = item.getGroupId();
        final String productId = String.valueOf(item.getProductId());
        if (groupId > 0) {
            holder.groupTag.setVisibility(View.GONE);
        } else {
            holder.groupTag.setVisibility(View.GONE);
        }

        // Picasso loads a URL sized for 86 by 86 into the icon and shows the default item image
        // until it arrives, cancelling any earlier request for this recycled ImageView.
        Picasso.with(context)
                .load(ImageUrlUtils.getResizedUrl(context, icon, 86, 86)).placeholder(R.mipmap.def_item)
                .into(holder.icon);

        holder.title.setText(title);
        holder.productNo.setText(String.format(context.getString(R.string.activity_my_order_product_diff_count), count));
        holder.price.setVisibility(View.VISIBLE);
        // The price goes through PriceUtils.formatPrice into the row's format string before
        // PriceUtils styles the view.
        holder.price.setText(String.format(context.getString(R.string.activity_my_order_product_price), PriceUtils.formatPrice(price)));
        PriceUtils.applyPriceStyle(holder.price);

        holder.attr.setText(attr);
        String label = "";
        if (TextUtils.isEmpty(label)) {
            holder.productLabel.setVisibility(View.GONE);
        } else {
            holder.productLabel.setVisibility(View.VISIBLE);
            holder.productLabel.setText(label);
        }

        // The listener is set on every bind, so a recycled row opens the product of its current
        // item; if starting the activity throws, the trace is printed and the click does nothing
        // more.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    context.startActivity(ProductIntents.create(context, productId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Rebuilds a cart entry from this order line and the order's mall, adds it to the
        // CartStorage instance, then signals the change through LogUtils.notifyCartUpdated.
        holder.cartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CartStorage cartStorage = CartStorage.getInstance(context);
                ProductData productData = new ProductData();
                productData.setPrice(item.getPrice());
                productData.setTitle(item.getTitle());
                productData.setId(String.valueOf(item.getProductId()));
                if (item.getCustomAttrInfo()!=null&&item.getCustomAttrInfo().length() > 0) {
                    productData.setAttrContent(item.getCustomAttrInfo());
                }
                // A non-empty attribute key is copied along with stock control 1; without a key,
                // stock control keeps ProductData's default.
                if (item.getCustomAttrKey() != null && item.getCustomAttrKey().length() > 0) {
                    productData.setCustomAttrKey(item.getCustomAttrKey());
                    productData.setStockControl(1);
                }
                productData.setCount(item.getCount());
                productData.setImageUrl(item.getCoverIcon());
                productData.setValid(true);
                productData.setChecked(true);
                productData.setMallId(order.getMallId());
                productData.setMallTitle(order.getMallTitle());
                // The item's additional fee is spread over its count, for example 600 over 3 units
                // gives 200 per unit.
                productData.setAdditionalFee(item.getAdditionalFee() / item.getCount());
                // Express value 3 on the order maps to post type 2 in the cart; any other value
                // leaves the default post type.
                if (order.getExpress() == 3) {
                    productData.setPostType(2);
                }
                cartStorage.addItem(productData);
                LogUtils.notifyCartUpdated(context);
            }
        });

        // A remark is shown after the activity_common_remark1 prefix string; an item with no
        // remark hides the label.
        if (TextUtils.isEmpty(item.getRemark())) {
            holder.remarkLabel.setVisibility(View.GONE);
        } else {
            holder.remarkLabel.setText(context.getString(R.string.activity_common_remark1).concat(item.getRemark()));
            holder.remarkLabel.setVisibility(View.VISIBLE);
        }

        // With remarks enabled the row offers the remark editor instead of the cart button, and
        // otherwise the reverse; both are set on each bind because rows are recycled.
        if (remarkEnabled) {
            holder.remark.setVisibility(View.VISIBLE);
            holder.remark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remarkPosition records which row opened the editor so its result can be
                    // matched back; REQUEST_REMARK identifies that result.
                    remarkPosition = position;
                    Intent intent = new Intent(context, OrderRemarkInputActivity.class);
                    intent.putExtra("intent_key_product_item", item);
                    ((Activity) context).startActivityForResult(intent, OrderDetailActivity.REQUEST_REMARK);
                }
            });
            holder.cartImage.setVisibility(View.GONE);
        } else {
            holder.remark.setVisibility(View.GONE);
            holder.cartImage.setVisibility(View.VISIBLE);
        }
        // All three extra-info views are hidden first, so a recycled row does not keep views that
        // were shown for an earlier item.
        holder.otherInfoLayout.setVisibility(View.GONE);
        holder.groupInfoDetail.setVisibility(View.GONE);
        holder.checkInfo.setVisibility(View.GONE);
        // Group items show the group detail link unless the order status is 1, 6 or 7; in every
        // other case the item may show consumption info instead.
        if (item.getGroupId() > 0 && order.getOrderStatus() != 1
                && order.getOrderStatus() != 6 && order.getOrderStatus() != 7) {
            holder.otherInfoLayout.setVisibility(View.VISIBLE);
            holder.groupInfoDetail.setVisibility(View.VISIBLE);
            holder.groupInfoDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Navigation uses an implicit intent whose scheme is the app_id string and
                    // whose action is the custom goto action, so it reaches whichever activity
                    // declares that filter.
                    intent.setData(Uri.parse(context.getString(R.string.app_id).concat("://module.business.group.detail")));
                    intent.setAction("ixdelin.action.goto");
                    // The extras come from this row's item.
                    intent.putExtra("group_id",item.getGroupId());
                    intent.putExtra("product_id", item.getProductId());
                    context.startActivity(intent);
                }
            });
        } else {
            // Consumption info appears only for items with a positive maximum consume count on
            // orders in status 4 or 5.
            if (item.getMaxConsumeNum() > 0 && (order.getOrderStatus() == 4 || order.getOrderStatus() == 5)) {
                holder.otherInfoLayout.setVisibility(View.VISIBLE);
                holder.checkInfo.setVisibility(View.VISIBLE);
                // The format takes the consume name, or the default string when that name is
                // empty, then the total and the remaining count; for example, a total of 10 with 4
                // consumed gives 10 and 6.
                SpannableString spannableString = new SpannableString(String.format(context.getString(R.string.order_check_info),
                        TextUtils.isEmpty(item.getConsumeName()) ? context.getString(R.string.product_default_check_info) : item.getConsumeName(),
                        item.getMaxConsumeNum(), item.getMaxConsumeNum() - item.getConsumeNum()));
                // Both numbers are located by searching the formatted text for their digits: the
                // first match of the total is coloured blue, then the next match of the remaining
                // count after it.
                Matcher totalMatcher = Pattern.compile(String.valueOf(item.getMaxConsumeNum())).matcher(spannableString);
                Matcher remainingMatcher = Pattern.compile(String.valueOf(item.getMaxConsumeNum() - item.getConsumeNum())).matcher(spannableString);
                int start = 0;
                int end = 0;
                if (totalMatcher.find()) {
                    start = totalMatcher.start();
                    end = totalMatcher.end();
                    ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_blue));
                    spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Searching from the end of the total's match lets equal numbers colour two
                // places: with a total of 5 and none consumed, the first 5 is the total and the
                // next 5 is the remaining count. If the total was not found, end stays 0 and the
                // search starts at the beginning.
                if (remainingMatcher.find(end)) {
                    start = remainingMatcher.start();
                    end = remainingMatcher.end();
                    ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_blue));
                    spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.checkInfo.setText(spannableString);
            }
        }
        return convertView;
    }

    /**
     * Off until enableRemark is called; this adapter never turns it back off.
     */
    private boolean remarkEnabled;
    /**
     * Stays 0 until a remark row is clicked.
     */
    private int remarkPosition;
    /**
     * Set in the constructor and read in getView and in the cart listener for the mall, delivery
     * and status values.
     */
    private Order order;

    /** Turns the remark entry on (in place of the cart button) for every row. */
    public void enableRemark() {
        this.remarkEnabled = true;
        // Rebinding every row lets getView swap the cart button for the remark view.
        notifyDataSetChanged();
    }

    /** The remark returned for REQUEST_REMARK, put on the row that opened the editor. */
    public void updateRemark(String remark) {
        items.get(remarkPosition).setRemark(remark);
        notifyDataSetChanged();
    }


}
