/*
 * Renders a list of orders as Android list rows. Each row shows the shop title, a status label, up
 * to three action buttons chosen by the numeric order status, one product row per item, an
 * optional buyer remark, a summary line and the creation time. getView reuses recycled rows
 * through a ViewHolder stored in the view tag, and it also reuses product child views inside the
 * products layout. Tapping the shop title opens ShopActivity; tapping the status or products hands
 * an OrderDetailActivity intent and the row position to the fragment. Button taps go to
 * performOrderAction, which turns the button's label back into a phone dial or a numeric action
 * code for the listener set by setActionListener.
 */
package com.ixdelin.mobile.module.business.adapter;

import com.squareup.picasso.Picasso;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.OrderDetailActivity;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.cart.ItemCountListener;
import com.ixdelin.mobile.module.business.fragments.OrderListFragment;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.util2.DateUtils;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;

import java.util.List;

/**
 * 订单列表适配器
 */
public class OrderListAdapter extends BaseAdapter {

    /**
     * Taken from the fragment when the adapter is built, and used for inflating layouts, reading
     * resources and starting activities.
     */
    private Context context;
    private OrderListFragment fragment;
    /**
     * Held by reference, not copied, so changes to this list appear once the adapter is told its
     * data changed.
     */
    private List<Order> orders;
    /**
     * Read once in the constructor from an integer resource: the value 1 enables remarks, and any
     * other value disables them for the adapter's lifetime.
     */
    private boolean remarkAvailable;//是否显示买家备注
    /**
     * Receives a row position and an action code from performOrderAction; it must be set before a
     * non-contact button is tapped, because it is called without a null check.
     */
    private ItemCountListener actionListener;

    /**
     * The fragment must already be attached: Fragment.getContext() returns null otherwise, and the
     * resource lookup below would then throw.
     */
    public OrderListAdapter(OrderListFragment fragment, List<Order> orders) {
        this.context = fragment.getContext();
        this.fragment = fragment;
        this.orders = orders;
        //买家备注是否可用
        remarkAvailable = 1 == context.getResources().getInteger(R.integer.bbc_order_is_remark_available);
    }

    /**
     * Replaces any earlier listener; only one receives action codes.
     */
    public void setActionListener(ItemCountListener actionListener) {
        this.actionListener = actionListener;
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
        // Uses the position as the id, so ids are not stable when the list is reordered or items
        // are removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // A new row is inflated with the parent for layout params but not attached (false),
        // because the ListView attaches it itself. Its child views are looked up once and cached
        // in the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_order_complex, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.mallTitle = (TextView) view.findViewById(R.id.mall_title);
            viewHolder.stateView = (TextView) view.findViewById(R.id.item_order_state);
            viewHolder.productsLayout = (LinearLayout) view.findViewById(R.id.item_order_products);
            viewHolder.remarkLayout = (LinearLayout) view.findViewById(R.id.ll_buyer_remark);
            viewHolder.remarkContentView = (TextView) view.findViewById(R.id.tv_remark_content);
            viewHolder.detailInfoView = (TextView) view.findViewById(R.id.order_detail_info);
            viewHolder.timeView = (TextView) view.findViewById(R.id.order_ts);
            viewHolder.firstButton = (Button) view.findViewById(R.id.order_btn_1);
            viewHolder.secondButton = (Button) view.findViewById(R.id.order_btn_2);
            viewHolder.thirdButton = (Button) view.findViewById(R.id.order_btn_3);
            view.setTag(viewHolder);
        } else {
            // A recycled row still shows the previous order's texts and visibilities, so every
            // view below is set again for each call.
            viewHolder = (ViewHolder) view.getTag();
        }

        // Declared final so the click listeners created below capture this row's order.
        final Order order = orders.get(position);
        viewHolder.mallTitle.setText(order.getMallTitle());

        //显示买家备注
        String remarkContent = order.getBuyerRemarks();
        // The remark shows only when three conditions hold: the resource flag is on, the status is
        // 4 or 5, and the text is not empty. The else branch is needed because a recycled row may
        // have left the layout visible.
        if (remarkAvailable && (order.getOrderStatus() == 4 || order.getOrderStatus() == 5) && !TextUtils.isEmpty(remarkContent)) {
            viewHolder.remarkLayout.setVisibility(View.VISIBLE);
            viewHolder.remarkContentView.setText(remarkContent);
        } else {
            viewHolder.remarkLayout.setVisibility(View.GONE);
        }

        //跳转到店铺
        viewHolder.mallTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the mall id, not the order id, under the extra key "id".
                Intent intent = new Intent(context, ShopActivity.class);
                intent.putExtra("id", order.getMallId());
                context.startActivity(intent);
            }
        });

        //状态设置点击事件
        viewHolder.stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("id", order.getId());
                // The fragment starts the detail screen; it receives the position as well as the
                // intent.
                fragment.startOrderDetail(intent, position);
            }
        });

        //检查订单状态并找到自适应文本内容 确立按钮的文字
        switch (order.getOrderStatus()) {
            case 1:
                viewHolder.stateView.setText(R.string.morder_activity_my_order_state_need_pay);
                viewHolder.firstButton.setVisibility(View.VISIBLE);
                viewHolder.firstButton.setText(R.string.morder_cancel_order);
                viewHolder.secondButton.setVisibility(View.GONE);
                viewHolder.thirdButton.setVisibility(View.VISIBLE);
                viewHolder.thirdButton.setText(R.string.pay_button_title);
                break;
            case 2:
                // For status 2, "buy again" is always shown on the second button, and the three
                // branches below decide the rest.
                viewHolder.secondButton.setText(R.string.morder_buy_again);
                viewHolder.secondButton.setVisibility(View.VISIBLE);
                // Uses the first item's group id to mark a group-buy order, so this status needs a
                // non-empty item list. For example, groupId 7 shows the group-detail third button,
                // and the break skips the line that hides the third button.
                if (order.getItems().get(0).getGroupId() > 0) {
                    viewHolder.stateView.setText(R.string.morder_activity_my_order_state_deliver);
                    viewHolder.firstButton.setVisibility(View.GONE);
                    viewHolder.thirdButton.setVisibility(View.VISIBLE);
                    viewHolder.thirdButton.setText(R.string.morder_group_detail);
                    break;
                } else if (order.getExpress() == 3) {
                    viewHolder.stateView.setText(R.string.bbc_activity_order_detail_state_2);
                    viewHolder.firstButton.setVisibility(View.VISIBLE);
                    viewHolder.firstButton.setText(R.string.bbc_activity_order_detail_shop_contact);
                } else {
                    viewHolder.stateView.setText(R.string.morder_activity_my_order_state_deliver);
                    viewHolder.firstButton.setVisibility(View.GONE);
                }
                // Reached only by the two non-group branches, which both hide the third button.
                viewHolder.thirdButton.setVisibility(View.GONE);
                break;
            case 3:
                viewHolder.stateView.setText(R.string.morder_activity_my_order_state_delivered);
                //是否有快递信息？
                if (!TextUtils.isEmpty(order.getExpressCompanyCode()) && !TextUtils.isEmpty(order.getExpressNum())) {
                    viewHolder.firstButton.setVisibility(View.VISIBLE);
                    viewHolder.firstButton.setText(R.string.morder_see_express);
                } else {
                    viewHolder.firstButton.setVisibility(View.GONE);
                }
                viewHolder.secondButton.setVisibility(View.VISIBLE);
                viewHolder.secondButton.setText(R.string.morder_buy_again);
                viewHolder.thirdButton.setVisibility(View.VISIBLE);
                viewHolder.thirdButton.setText(R.string.morder_received_confirm);
                break;
            case 4:
                viewHolder.stateView.setText(R.string.morder_activity_my_order_state_commented);
                //是否有快递信息？
                if (!TextUtils.isEmpty(order.getExpressCompanyCode()) && !TextUtils.isEmpty(order.getExpressNum())) {
                    viewHolder.firstButton.setVisibility(View.VISIBLE);
                    viewHolder.firstButton.setText(R.string.morder_see_express);
                } else {
                    viewHolder.firstButton.setVisibility(View.GONE);
                }
                viewHolder.secondButton.setVisibility(View.VISIBLE);
                viewHolder.secondButton.setText(R.string.morder_buy_again);
                // Review is offered only when this integer resource equals 1. The resource is read
                // again on every bind.
                if (context.getResources().getInteger(R.integer.business_order_is_comment_available) == 1) {
                    viewHolder.thirdButton.setVisibility(View.VISIBLE);
                    viewHolder.thirdButton.setText(R.string.morder_review_order);
                } else {
                    viewHolder.thirdButton.setVisibility(View.GONE);
                }
                break;
            case 5:
                viewHolder.stateView.setText(R.string.morder_activity_my_order_state_commented);
                //是否有快递信息？
                if (!TextUtils.isEmpty(order.getExpressCompanyCode()) && !TextUtils.isEmpty(order.getExpressNum())) {
                    viewHolder.firstButton.setVisibility(View.VISIBLE);
                    viewHolder.firstButton.setText(R.string.morder_see_express);
                } else {
                    viewHolder.firstButton.setVisibility(View.GONE);
                }
                viewHolder.secondButton.setVisibility(View.GONE);
                viewHolder.thirdButton.setVisibility(View.VISIBLE);
                viewHolder.thirdButton.setText(R.string.morder_buy_again);
                break;
            case 8:
                //拼团未完成
                viewHolder.stateView.setText(R.string.morder_activity_my_order_state_wait_group);
                viewHolder.firstButton.setVisibility(View.VISIBLE);
                viewHolder.firstButton.setText(R.string.morder_group_detail);
                viewHolder.secondButton.setVisibility(View.GONE);
                viewHolder.thirdButton.setVisibility(View.VISIBLE);
                viewHolder.thirdButton.setText(R.string.morder_group_invite);
                break;
            // Statuses 6 and 7 share one display, with only a join-again button, which maps to the
            // same action code as buy again.
            case 6:
            case 7:
                viewHolder.stateView.setText(R.string.morder_activity_my_order_state_canceled_self);
                //取消状态
                viewHolder.firstButton.setVisibility(View.GONE);
                viewHolder.secondButton.setVisibility(View.GONE);
                viewHolder.thirdButton.setVisibility(View.VISIBLE);
                viewHolder.thirdButton.setText(R.string.morder_group_join_again);
                break;
            case 9:
                viewHolder.stateView.setText(R.string.morder_activity_my_order_state_canceled);
                viewHolder.firstButton.setVisibility(View.GONE);
                viewHolder.secondButton.setVisibility(View.GONE);
                viewHolder.thirdButton.setVisibility(View.VISIBLE);
                viewHolder.thirdButton.setText(R.string.morder_group_join_again);
                break;
            // Statuses 10 and 11 differ only in the state text. Their first button carries the
            // contact-shipper label, which dials the shipper phone.
            case 10:
                viewHolder.stateView.setText(R.string.bbc_activity_order_detail_state_10);
                //显示联系配送人
                viewHolder.firstButton.setVisibility(View.VISIBLE);
                viewHolder.firstButton.setText(R.string.bbc_activity_order_detail_ship_contact);
                viewHolder.secondButton.setVisibility(View.GONE);
                viewHolder.thirdButton.setVisibility(View.VISIBLE);
                viewHolder.thirdButton.setText(R.string.morder_buy_again);
                break;
            case 11:
                viewHolder.stateView.setText(R.string.bbc_activity_order_detail_state_11);
                //显示联系配送人
                viewHolder.firstButton.setVisibility(View.VISIBLE);
                viewHolder.firstButton.setText(R.string.bbc_activity_order_detail_ship_contact);
                viewHolder.secondButton.setVisibility(View.GONE);
                viewHolder.thirdButton.setVisibility(View.VISIBLE);
                viewHolder.thirdButton.setText(R.string.morder_buy_again);
                break;
            case 12:
                viewHolder.stateView.setText(R.string.bbc_activity_order_detail_state_12);
                viewHolder.firstButton.setVisibility(View.GONE);
                viewHolder.secondButton.setVisibility(View.VISIBLE);
                viewHolder.secondButton.setText(R.string.morder_buy_again);
                if (context.getResources().getInteger(R.integer.business_order_is_comment_available) == 1) {
                    viewHolder.thirdButton.setVisibility(View.VISIBLE);
                    viewHolder.thirdButton.setText(R.string.morder_review_order);
                } else {
                    viewHolder.thirdButton.setVisibility(View.GONE);
                }
                break;
        }

        //添加详细信息
        int itemSize = order.getItems().size();
        // Counted before the loop, so children added during the loop are beyond this count and are
        // never treated as leftovers.
        final int childCount = viewHolder.productsLayout.getChildCount();
        for (int i = 0; i < itemSize; i++) {
            Item item = order.getItems().get(i);
            View productView;
            // An existing child is reused and made visible again, since an earlier bind may have
            // hidden it.
            if (i < childCount) {
                productView = viewHolder.productsLayout.getChildAt(i);
                productView.setVisibility(View.VISIBLE);
            } else {
                // Inflated without a parent and then added, so the row takes the LinearLayout's
                // default layout params instead of those from its XML root.
                productView = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_order_product_simple, null);
                viewHolder.productsLayout.addView(productView);
            }

            //商品图标
            ImageView productIcon = (ImageView) productView.findViewById(R.id.item_order_product_icon);
            // Requests an 86×86 resized image URL and shows the default drawable until it loads.
            Picasso.with(context)
                    .load(ImageUrlUtils.getResizedUrl(context, item.getCoverIcon(), 86, 86))
                    .placeholder(R.drawable.def_item)
                    .into(productIcon);

            //商品标题
            TextView productTitle = (TextView) productView.findViewById(R.id.item_order_product_title);
            productTitle.setText(item.getTitle());

            //商品价格
            TextView productPrice = (TextView) productView.findViewById(R.id.item_order_product_price);
            // The formatted price is put into a resource pattern and then styled by PriceUtils.
            productPrice.setText(
                    String.format(context.getString(R.string.activity_my_order_total),
                            PriceUtils.formatPrice(item.getPrice())));
            PriceUtils.applyPriceStyle(productPrice);

            //购买数量
            TextView productNo = (TextView) productView.findViewById(R.id.item_order_product_no);
            productNo.setText(
                    String.format(context.getString(R.string.activity_my_order_product_no),
                            item.getCount()));

            //隐藏标签和分割线
            productView.findViewById(R.id.product_label).setVisibility(View.GONE);
            productView.findViewById(R.id.product_item_line).setVisibility(View.GONE);

            //自定义属性
            TextView productAttr = (TextView) productView.findViewById(R.id.item_order_product_attr);
            productAttr.setText(item.getCustomAttrInfo());

            //处于拼团状态
            if (item.getGroupId() > 0) {
                productView.findViewById(R.id.item_order_product_group_tag).setVisibility(View.VISIBLE);
            } else {
                productView.findViewById(R.id.item_order_product_group_tag).setVisibility(View.GONE);
            }

            // On the last item, any reused children beyond the item count are hidden. Example: a
            // recycled row with 3 children showing a 1-item order hides children 1 and 2 when i is
            // 0.
            if (i + 1 == itemSize) {
                for (int j = i + 1; j < childCount; j++) {
                    viewHolder.productsLayout.getChildAt(j).setVisibility(View.GONE);
                }
            }
        }

        //点击商品列表的话跳转到订单
        viewHolder.productsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("id", order.getId());
                fragment.startOrderDetail(intent, position);
            }
        });

        //拼出一个摘要，包含有结算价格和物流费用等
        int productCount = 0;
        // Sums item quantities, not item rows: items with counts 3 and 1 give 4.
        for (Item item : order.getItems()) {
            productCount += item.getCount();
        }
        // The real price goes through PriceUtils.formatPrice, while the freight fee is divided by
        // 100 as a float (1250 becomes 12.5) and formatted by the resource's pattern.
        String detailInfo = String.format(context.getString(R.string.morder_summary_info), productCount, PriceUtils.formatPrice(order.getRealPrice()), order.getFreightFee() / 100f);
        viewHolder.detailInfoView.setText(detailInfo);
        PriceUtils.applyPriceStyle(viewHolder.detailInfoView);

        //创建时间
        String time = DateUtils.format(order.getCreatedAt(), "yyyy-MM-dd HH:mm:ss");
        viewHolder.timeView.setText(String.format(context.getString(R.string.activity_my_order_order_time), time));

        //确认各种按钮的行为
        viewHolder.firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = viewHolder.firstButton.getText().toString();
                performOrderAction(position, value);
            }
        });

        viewHolder.secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = viewHolder.secondButton.getText().toString();
                performOrderAction(position, value);
            }
        });

        viewHolder.thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = viewHolder.thirdButton.getText().toString();
                performOrderAction(position, value);
            }
        });
        return view;
    }

    /**
     * Contact labels dial a phone number; any other label becomes an action code. The codes are:
     * pay 1, cancel 2, review 3, buy again or join again 4, confirm receipt 5, group detail 6,
     * invite 7, see express 8 and delete 0, and an unmatched label also gives 4. The checks run in
     * order, so if two resource strings had the same text, the first match would win. Example: the
     * status 1 third button reads pay, which gives onCountChanged(position, 1).
     */
    private void performOrderAction(int position, String content) {
        if (content.equals(context.getString(R.string.bbc_activity_order_detail_ship_contact))) {
            // Both contact branches read phones from the order's distribution info; status 2 with
            // express 3 and statuses 10 and 11 are the rows that show these labels.
            dialPhone(orders.get(position).getDistInfo().getShipperPhone());
        } else if (content.equals(context.getString(R.string.bbc_activity_order_detail_shop_contact))) {
            dialPhone(orders.get(position).getDistInfo().getMallPhone());
        } else {
            //按钮文字对应的操作码，未匹配时与再次购买相同
            int action;
            if (content.equals(context.getString(R.string.morder_cancel_order))) {
                action = 2;
            } else if (content.equals(context.getString(R.string.morder_buy_again)) ||
                    content.equals(context.getString(R.string.morder_group_join_again))) {
                action = 4;
            } else if (content.equals(context.getString(R.string.morder_review_order))) {
                action = 3;
            } else if (content.equals(context.getString(R.string.morder_received_confirm))) {
                action = 5;
            } else if (content.equals(context.getString(R.string.pay_button_title))) {
                action = 1;
            } else if (content.equals(context.getString(R.string.morder_delete_order))) {
                action = 0;
            } else if (content.equals(context.getString(R.string.morder_group_detail))) {
                action = 6;
            } else if (content.equals(context.getString(R.string.morder_group_invite))) {
                action = 7;
            } else if (content.equals(context.getString(R.string.morder_see_express))) {
                action = 8;
            } else {
                action = 4;
            }
            // Only the code and position are passed; the listener looks up the order and performs
            // the work.
            actionListener.onCountChanged(position, action);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in without placing the call. Any
     * exception thrown while starting it, such as when no app handles the intent, is caught and
     * printed, so the tap then does nothing.
     */
    private void dialPhone(String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds the views found once per inflated row; it is stored as the row's tag and fetched again
     * when the row is recycled.
     */
    static class ViewHolder {
        TextView mallTitle;
        TextView stateView;//订单状态
        /**
         * Its product children survive recycling and are reused or hidden by getView instead of
         * being removed.
         */
        LinearLayout productsLayout;//产品列表，复用的控件
        LinearLayout remarkLayout;
        TextView remarkContentView;
        TextView detailInfoView;//信息摘要
        TextView timeView;//下单时间
        Button firstButton;
        Button secondButton;
        Button thirdButton;
    }
}
