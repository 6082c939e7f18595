/*
 * Shows one reservation order in two steps: the order passed in the intent is drawn at once, then
 * the order loaded by "id" replaces it. show writes each field into views that onCreate finds
 * once, so the same data always produces the same screen. When a shown order has status 1, the
 * activity's result is set to RESULT_OK for the caller.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter2.ReserveStatusText;
import com.ixdelin.mobile.module.reverse.api.ReserveApi;
import com.ixdelin.mobile.module.reverse.c.ReserveCustomAttrView;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;

import java.util.Locale;

/**
 * A reservation order: extra "reserve_order_intent_key" (the order as created) and "id", by which
 * the order is loaded afresh; its form's fields are summed up read-only. A booked order (status 1; a free one is booked when created) gives
 * RESULT_OK.
 */
public class ReserveOrderDetailActivity extends BaseActivity {

    /**
     * Found once in onCreate, before either show call.
     */
    private TextView billView;
    private TextView titleView;
    private TextView timeView;
    private TextView contactView;
    private TextView remarkView;
    private TextView moneyView;
    private TextView policyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_order_detail);
        setTitle(R.string.activity_reserve_order_title);
        billView = (TextView) findViewById(R.id.order_bill);
        titleView = (TextView) findViewById(R.id.title);
        timeView = (TextView) findViewById(R.id.order_time);
        contactView = (TextView) findViewById(R.id.order_contact);
        remarkView = (TextView) findViewById(R.id.order_remark);
        moneyView = (TextView) findViewById(R.id.money);
        policyView = (TextView) findViewById(R.id.order_policy);

        ReserveOrder order = (ReserveOrder) getIntent().getSerializableExtra("reserve_order_intent_key");
        // Without a passed order, nothing shows until the request returns.
        if (order != null) {
            show(order);
        }
        // The loaded order is shown whatever was passed, so its values win.
        ReserveApi.getInstance().getOrder(getIntent().getStringExtra("id"), new ReserveApi.ReserveCallback<ReserveOrder>() {
            @Override
            public void onSuccess(ReserveOrder result) {
                show(result);
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(ReserveOrderDetailActivity.this, t);
            }
        });
    }

    private void show(ReserveOrder order) {
        billView.setText(getString(R.string.activity_reserve_order_bill, order.getBillNum()));
        titleView.setText(order.getItemName());
        // The start offset is read as seconds: hours come from /3600 and minutes from the
        // remainder /60, so 34200 gives "09:30".
        String start = String.format(Locale.US, "%02d:%02d", order.getStartOffset() / 3600, order.getStartOffset() % 3600 / 60);
        timeView.setText(getString(R.string.activity_reserve_order_time, order.getReserveDate(), start));
        contactView.setText(getString(R.string.activity_reserve_order_contact, order.getContactName(), order.getPhone()));
        // A null remark shows as blank rather than as "null".
        remarkView.setText(getString(R.string.activity_reserve_order_remark, order.getRemark() == null ? "" : order.getRemark()));
        // The pay money goes to PriceUtils as stored, with no division here.
        moneyView.setText(getString(R.string.activity_reserve_voucher_value, PriceUtils.formatPrice(order.getPayMoney())));
        PriceUtils.applyPriceStyle(moneyView);
        policyView.setText(ReserveStatusText.getStatusText(this, order.getCancelAble(), order.getChangeTimesLimit(), 0, 0));
        ReserveCustomAttrView.populate(this, (LinearLayout) findViewById(R.id.custom_attrs), order.getCustomAttrs(), 1, true);
        // The result is only ever set and never cleared, so a later order that is not booked
        // doesn't undo it.
        if (order.getStatus() == 1) {
            setResult(Activity.RESULT_OK);
        }
    }
}
