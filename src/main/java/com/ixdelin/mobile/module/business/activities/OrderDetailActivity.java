package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapter.OrderProductAdapter;
import com.ixdelin.mobile.module.business.adapter.OrderTraceAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.OrderTrace;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.util2.DateUtils;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;

/**
 * One order (extra "id"): its lines (OrderProductAdapter; on an unpaid order each line takes a
 * remark through OrderRemarkInputActivity, request 8), summary, the shipment button and the status
 * timeline (OrderTraceAdapter).
 */
public class OrderDetailActivity extends AppCompatActivity {

    public static final int REQUEST_REMARK = 8;

    private Order order;
    private OrderProductAdapter productAdapter;
    private Item remarkItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_order_detail_title);
        setContentView(R.layout.mbusiness_activity_order_detail);
        final String id = getIntent().getStringExtra("id");
        BusinessApi.getInstance().getOrder(id, new BusinessApi.ApiCallback<Order>() {
            @Override
            public void onSuccess(Order result) {
                show(result);
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(OrderDetailActivity.this, t);
            }
        });
        BusinessApi.getInstance().getOrderTrace(id, new BusinessApi.ApiCallback<OrderTrace>() {
            @Override
            public void onSuccess(OrderTrace trace) {
                ((ListView) findViewById(R.id.order_detail_traces))
                        .setAdapter(new OrderTraceAdapter(OrderDetailActivity.this, trace, 0));
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.log("getOrderTrace throwable : " + t.getMessage());
            }
        });
    }

    private void show(final Order order) {
        this.order = order;
        ((TextView) findViewById(R.id.order_mall_title)).setText(order.getMallTitle());
        productAdapter = new OrderProductAdapter(this, order);
        if (order.getOrderStatus() == 1) {
            productAdapter.enableRemark();
        }
        ((ListView) findViewById(R.id.order_detail_products)).setAdapter(productAdapter);
        int count = 0;
        for (Item item : order.getItems()) {
            count += item.getCount();
        }
        TextView summary = (TextView) findViewById(R.id.order_detail_summary);
        summary.setText(getString(R.string.morder_summary_info, count,
                PriceUtils.formatPrice(order.getRealPrice()), order.getFreightFee() / 100f));
        PriceUtils.applyPriceStyle(summary);
        ((TextView) findViewById(R.id.order_detail_time)).setText(getString(R.string.activity_my_order_order_time,
                DateUtils.format(order.getCreatedAt(), "yyyy-MM-dd HH:mm:ss")));
        View express = findViewById(R.id.order_detail_express);
        express.setVisibility(TextUtils.isEmpty(order.getExpressNum()) ? View.GONE : View.VISIBLE);
        express.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OrderDetailActivity.this, OrderExpressActivity.class).putExtra("id", order.getId()));
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (requestCode == REQUEST_REMARK) {
            remarkItem = (Item) intent.getSerializableExtra("intent_key_product_item");
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REMARK && resultCode == RESULT_OK && data != null && remarkItem != null) {
            String remark = data.getStringExtra(OrderRemarkInputActivity.EXTRA_REMARK);
            productAdapter.updateRemark(remark);
            BusinessApi.getInstance().setOrderRemark(order.getId(), remarkItem.getProductId(), remark, new BusinessApi.ApiCallback<Order>() {
                @Override
                public void onSuccess(Order saved) {
                }

                @Override
                public void onFail(Throwable t) {
                    LogUtils.showError(OrderDetailActivity.this, t);
                }
            });
        }
    }
}
