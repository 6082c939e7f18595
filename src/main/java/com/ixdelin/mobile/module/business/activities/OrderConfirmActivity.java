/*
 * Builds the order lines once in onCreate, either the single product from the intent or the
 * matching checked cart lines, and shares that list with OrderConfirmAdapter. The adapter reports
 * each new fee through onFeeUpdated, which writes the total, and the pickers' results come back
 * through onActivityResult into the adapter or the address and time views. A first address is
 * fetched at start and set like a picked one. Submitting checks the custom fields, sends the
 * adapter's fee requests and one custom-field map per product group, then removes cart-sourced
 * lines, logs each created order and finishes with RESULT_OK.
 */
package com.ixdelin.mobile.module.business.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapter.OrderConfirmAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.cart.CartStorage;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.OrderFee;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.activities.InputCustomFieldActivity;
import com.ixdelin.mobile.module.common.analytics.AnalyticsEvents;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.util2.AccountManager;
import com.ixdelin.mobile.module.common.util2.DialogHelper;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Order confirmation: the cart's checked lines of a shop (extras "mall_id", "freight_id"; without
 * them every checked line), or one product bought at once (extra "intent_key_product_data", a
 * ProductData). Hosts OrderConfirmAdapter, shows the fee the server computes, and hands the
 * pickers' results back into the adapter: voucher (20), self-fetch point (30), custom field (444),
 * address (40) and delivery time (50).
 */
public class OrderConfirmActivity extends AppCompatActivity implements OrderConfirmAdapter.FeeListener {

    /**
     * onActivityResult switches on these codes, so each must stay distinct; the public ones can be
     * used by other classes to start pickers whose results land here.
     */
    public static final int REQUEST_VOUCHER = 20;
    public static final int REQUEST_DELIVERY_POINT = 30;
    static final int REQUEST_ADDRESS = 40;
    static final int REQUEST_DELIVERY_TIME = 50;
    public static final int REQUEST_CUSTOM_FIELD = 444;

    private OrderConfirmAdapter adapter;
    /**
     * The same list the adapter shows; after a cart order succeeds, exactly these objects are
     * removed from the cart.
     */
    private ArrayList<ProductData> products;
    private TextView addressView;
    private TextView timeView;
    private TextView totalView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_order_confirm);
        // A non-null product here selects single-purchase mode; submit reads the same extra again
        // to decide whether to empty cart lines.
        ProductData data = (ProductData) getIntent().getSerializableExtra("intent_key_product_data");
        if (data != null) {
            setTitle(data.getTitle());
        } else {
            setTitle(R.string.activity_order_confirm_title);
        }
        // For example, with no product extra, "mall_id" "m1" and no "freight_id", this takes every
        // checked cart line of shop m1.
        products = data != null ? singleLine(data) : cartLines(getIntent().getStringExtra("mall_id"),
                getIntent().getStringExtra("freight_id"));

        addressView = (TextView) findViewById(R.id.order_address);
        timeView = (TextView) findViewById(R.id.order_delivery_time);
        totalView = (TextView) findViewById(R.id.order_total);
        addressView.setText(R.string.order_confirm_choose_address);
        timeView.setText(R.string.order_confirm_choose_time);

        adapter = new OrderConfirmAdapter(this, products);
        adapter.setFeeListener(this);
        ((ListView) findViewById(R.id.order_products)).setAdapter(adapter);

        findViewById(R.id.address_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(OrderConfirmActivity.this, AddressListActivity.class), REQUEST_ADDRESS);
            }
        });
        findViewById(R.id.delivery_time_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderConfirmActivity.this, DeliveryTimeActivity.class);
                // The delivery time picker is told the first line's shop; with no lines it gets
                // null.
                intent.putExtra("mall_id", products.isEmpty() ? null : products.get(0).getMallId());
                startActivityForResult(intent, REQUEST_DELIVERY_TIME);
            }
        });
        findViewById(R.id.order_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // The user's first address is the default one.
        BusinessApi.getInstance().getAddresses(new BusinessApi.ApiCallback<List<Address>>() {
            @Override
            public void onSuccess(List<Address> addresses) {
                // An empty or null list leaves the "choose address" text and no address in the
                // adapter.
                if (addresses != null && !addresses.isEmpty()) {
                    setAddress(addresses.get(0));
                }
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.log("getAddresses throwable : " + t.getMessage());
            }
        });
    }

    private static ArrayList<ProductData> singleLine(ProductData data) {
        ArrayList<ProductData> list = new ArrayList<>();
        list.add(data);
        return list;
    }

    /** The cart's checked lines of the shop (and freight template) given, or all checked lines. */
    private ArrayList<ProductData> cartLines(String mallId, String freightId) {
        ArrayList<ProductData> lines = new ArrayList<>();
        List<ProductData> items = CartStorage.getInstance(this).getItems();
        // A null cart gives an empty list, so the screen opens with no lines rather than failing.
        if (items == null) {
            return lines;
        }
        for (ProductData item : items) {
            // A null mallId matches any shop and a null or empty freightId any template; an empty
            // mallId is not treated as "any" and matches only lines whose shop id equals it.
            if (item.isChecked() && (mallId == null || mallId.equals(item.getMallId()))
                    && (TextUtils.isEmpty(freightId) || freightId.equals(item.getFreightId()))) {
                lines.add(item);
            }
        }
        return lines;
    }

    private void setAddress(Address address) {
        // Without a building only the street is shown; with one, building and street are joined
        // with no separator.
        addressView.setText(address.getName() + " " + address.getTel() + " "
                + (address.getBuilding() == null ? address.getStreet() : address.getBuilding() + address.getStreet()));
        adapter.setAddress(address);
    }

    @Override
    public void onFeeUpdated(OrderFee fee) {
        // The total is the sum of each item result's real price, e.g. 1200 and 800 give 2000,
        // which formatPrice then renders.
        long total = 0;
        for (OrderFee.ItemsResult result : fee.getItemsResult()) {
            total += result.getRealPrice();
        }
        totalView.setText(PriceUtils.formatPriceText(this,
                getString(R.string.order_confirm_total, PriceUtils.formatPrice(total))));
    }

    private void submit() {
        // When the adapter reports incomplete custom fields, nothing is sent and no progress
        // dialog appears.
        if (!adapter.checkCustomFields()) {
            return;
        }
        List<LinkedHashMap<String, String>> customFields = new ArrayList<>();
        // One map per product group in group order, so the map at index i belongs to group i of
        // the fee requests.
        for (int i = 0; i < adapter.getProductGroups().size(); i++) {
            customFields.add(adapter.getCustomFieldMap(i));
        }
        String userId = AccountManager.getInstance().getUserId(this);
        final Dialog progress = DialogHelper.createProgressDialog(this);
        progress.show();
        // A missing user id is sent as "0".
        BusinessApi.getInstance().createOrders(TextUtils.isEmpty(userId) ? "0" : userId, adapter.getFeeRequests(), customFields,
                new BusinessApi.ApiCallback<List<Order>>() {
                    @Override
                    public void onSuccess(List<Order> orders) {
                        // The dialog is dismissed on both outcomes so the screen never stays
                        // blocked.
                        progress.dismiss();
                        // Lines bought from the cart leave it.
                        if (getIntent().getSerializableExtra("intent_key_product_data") == null) {
                            for (ProductData product : products) {
                                CartStorage.getInstance(OrderConfirmActivity.this).removeItem(product);
                            }
                        }
                        for (Order order : orders) {
                            // The freight fee is narrowed to int for the analytics event.
                            AnalyticsEvents.logSubmitOrder(OrderConfirmActivity.this, order.getId(), order.getRealPrice(), (int) order.getFreightFee());
                        }
                        LogUtils.showToastRes(OrderConfirmActivity.this, R.string.order_confirm_submitted);
                        // RESULT_OK tells the caller that orders were created.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFail(Throwable t) {
                        progress.dismiss();
                        LogUtils.showError(OrderConfirmActivity.this, t);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or one returning no intent changes nothing, so earlier choices stay.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_VOUCHER:
                // A missing position falls back to 0, the first product group.
                adapter.setVoucher(data.getStringExtra("voucher_id"), data.getIntExtra("product_position", 0));
                break;
            case REQUEST_DELIVERY_POINT:
                adapter.setDeliveryPoint((DeliveryPoint) data.getSerializableExtra("delivery_point"), data.getIntExtra("position", 0));
                break;
            case REQUEST_CUSTOM_FIELD:
                // No position is passed; the adapter decides which field receives the text.
                adapter.setCustomFieldText(data.getStringExtra(InputCustomFieldActivity.EXTRA_TEXT));
                break;
            case REQUEST_ADDRESS:
                setAddress((Address) data.getSerializableExtra("address"));
                break;
            case REQUEST_DELIVERY_TIME:
                timeView.setText(data.getStringExtra("text"));
                // Missing start or end times arrive as 0.
                adapter.setDeliveryTime(data.getLongExtra("start_time", 0), data.getLongExtra("end_time", 0));
                break;
        }
    }
}
