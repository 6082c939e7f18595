/*
 * Shows a panel of order-status shortcuts (all, awaiting payment, group, delivery, receipt and
 * comment) with red count badges. The constructor inflates the layout, looks up the rows and
 * badges, wires the clicks, then fills the badges from the cached user info. The `type` value
 * picks one of two setups throughout: 0 uses the `orderCountForBC` counts, the
 * `order_is_comment_available` flag and the product module's `OrderActivity`. Any other value uses
 * `orderCountForBBC`, `business_order_is_comment_available` and the business module's
 * `OrderActivity`. Callers attach the panel through `getView()`.
 */
package com.ixdelin.mobile.module.account.orderstatus;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.common.util2.AccountManager;

import org.json.JSONObject;

public class OrderStatusView implements View.OnClickListener{
    private View view;
    private RelativeLayout orderAllLayout;
    private RelativeLayout waitPayLayout;
    private RelativeLayout waitGroupLayout;
    private RelativeLayout waitDeliverLayout;
    private RelativeLayout waitReceiveLayout;
    private RelativeLayout waitCommentLayout;

    private Context context;
    /**
     * 0 selects the product-module setup, and any other value selects the business-module setup.
     */
    private int type;  //根据某个整数值判断进入哪个订单

    private TextView waitPayBadge;
    private TextView waitGroupBadge;
    private TextView waitDeliverBadge;
    private TextView waitReceiveBadge;
    private TextView waitCommentBadge;


    /**
     * The order matters. `initView` needs the inflated view, and `initEvent` hides every badge
     * before `refreshCounts` shows the ones that have a count.
     */
    public OrderStatusView(Context context,int type){
     this.context=context;
        this.type = type;
        // Inflated without a parent, so the caller must add `getView()` to its own container.
        view = LayoutInflater.from(context).inflate(R.layout.maccount_fragment_account_order_status,null);
        initView();
        initEvent();
        refreshCounts();
    }

    private void initView() {
        orderAllLayout = (RelativeLayout) view.findViewById(R.id.rl_order_all);
        waitPayLayout = (RelativeLayout) view.findViewById(R.id.rl_order_wait_pay);
        waitGroupLayout = (RelativeLayout) view.findViewById(R.id.rl_order_wait_group);
        waitDeliverLayout = (RelativeLayout) view.findViewById(R.id.rl_order_wait_deliver);
        waitReceiveLayout = (RelativeLayout) view.findViewById(R.id.rl_order_wait_receive);
        waitCommentLayout = (RelativeLayout) view.findViewById(R.id.rl_order_wait_comment);

        waitPayBadge = (TextView) view.findViewById(R.id.tv_red_wait_pay);
        waitGroupBadge = (TextView) view.findViewById(R.id.tv_red_wait_group);
        waitDeliverBadge = (TextView) view.findViewById(R.id.tv_rad_wait_deliver);
        waitReceiveBadge = (TextView) view.findViewById(R.id.tv_rad_wait_receive);
        waitCommentBadge = (TextView) view.findViewById(R.id.tv_rad_wait_comment);
    }

    private void initEvent() {
        orderAllLayout.setOnClickListener(this);
        waitPayLayout.setOnClickListener(this);
        waitGroupLayout.setOnClickListener(this);
        waitDeliverLayout.setOnClickListener(this);
        waitCommentLayout.setOnClickListener(this);
        waitReceiveLayout.setOnClickListener(this);
        // The comment row is hidden unless the matching integer resource equals exactly 1.
        if(type == 0){
            if (context.getResources().getInteger(R.integer.order_is_comment_available) != 1)
                waitCommentLayout.setVisibility(View.GONE);
        }else {
            if (context.getResources().getInteger(R.integer.business_order_is_comment_available) != 1)
                waitCommentLayout.setVisibility(View.GONE);
        }

        // Badges start hidden. If the user needs to log in, `refreshCounts` changes nothing and
        // they stay hidden.
        waitPayBadge.setVisibility(View.GONE);
        waitGroupBadge.setVisibility(View.GONE);
        waitDeliverBadge.setVisibility(View.GONE);
        waitReceiveBadge.setVisibility(View.GONE);
        waitCommentBadge.setVisibility(View.GONE);
    }

    /**
     * A count of 150 shows "99+", 7 shows "7", and 0 or any negative count hides the badge.
     */
    private void setBadgeCount(int count, TextView badge) {
        if (count > 0) {
            String countStr = count > 99 ? "99+" : String.valueOf(count);
            badge.setText(countStr);
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    public View getView(){
        return view;
    }

    /**
     * Public so the host can call it again after the counts change. When login is needed it
     * returns without touching the badges, so they keep whatever they last showed.
     */
    public void refreshCounts() {
        if (!AccountManager.getInstance().needsLogin(context)) {
            JSONObject userInfo = AccountManager.getInstance().getUserInfo(context);
            // Counts default to 0, so a missing count object or key leaves that badge hidden;
            // `optInt` also returns 0 for absent keys.
            int waitingPayCount = 0;
            int waitingDeliverCount = 0;
            int waitingGroupCount = 0;
            int waitingReceiveCount = 0;
            int waitingCommentCount = 0;

            try {
                if(type == 0){
                    if(userInfo.has("orderCountForBC")){
                        JSONObject counts = userInfo.getJSONObject("orderCountForBC");
                        waitingPayCount = counts.optInt("readyToPay");
                        waitingGroupCount = counts.optInt("readyToGroup");
                        waitingReceiveCount = counts.optInt("readyToReceive");
                        waitingCommentCount = counts.optInt("readyToComment");
                        waitingDeliverCount = counts.optInt("readyToDeliver");
                    }
                }else {
                    if(userInfo.has("orderCountForBBC")){
                        JSONObject counts = userInfo.getJSONObject("orderCountForBBC");
                        waitingPayCount = counts.optInt("readyToPay");
                        waitingGroupCount = counts.optInt("readyToGroup");
                        waitingReceiveCount = counts.optInt("readyToReceive");
                        waitingCommentCount = counts.optInt("readyToComment");
                        waitingDeliverCount = counts.optInt("readyToDeliver");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setBadgeCount(waitingReceiveCount, waitReceiveBadge);
            setBadgeCount(waitingGroupCount, waitGroupBadge);
            setBadgeCount(waitingCommentCount, waitCommentBadge);
            setBadgeCount(waitingPayCount, waitPayBadge);
            setBadgeCount(waitingDeliverCount, waitDeliverBadge);
        }
    }

    @Override
    public void onClick(View v) {

        // The tapped row is mapped to an index passed as the `index` extra: pay 1, group 2,
        // deliver 3, receive 4, comment 5. "All" and any unknown view give -1.
        int index = -1;
        if (v.getId() == R.id.rl_order_all) {
            index = -1;
        } else if (v.getId() == R.id.rl_order_wait_pay) {
            index = 1;
        } else if (v.getId() == R.id.rl_order_wait_group) {
            index = 2;
        } else if (v.getId() == R.id.rl_order_wait_deliver) {
            index = 3;
        } else if (v.getId() == R.id.rl_order_wait_comment) {
            index = 5;
        } else if (v.getId() == R.id.rl_order_wait_receive) {
            index = 4;
        } else {
            index = -1;
        }

    // The activity is loaded by class name so this class has no compile-time dependency on the
    // product or business module. If the class is absent, the click does nothing.
    try{
        String className;
        if(type == 0){
            className ="com.ixdelin.mobile.module.product.activities.OrderActivity";
        }else {
            className ="com.ixdelin.mobile.module.business.activities.OrderActivity";
        }
        Intent intent = new Intent(context, Class.forName(className));
        // The target activity reads this value under the key `index` to choose its starting tab.
        intent.putExtra("index", index);
        context.startActivity(intent);
    }catch (Exception e){

    }

    }


}
