package com.ixdelin.mobile.module.reverse.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.CommentListAdapter;
import com.ixdelin.mobile.module.reverse.adapter.ReserveDurationAdapter;
import com.ixdelin.mobile.module.reverse.adapter.StoreAdapter;
import com.ixdelin.mobile.module.reverse.adapter.VoucherAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApi;
import com.ixdelin.mobile.module.reverse.model.DurationReserveState;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;
import com.ixdelin.mobile.module.reverse.model.ReserveStore;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A reservation item: extras "id", "mallId" (optional) and "reserveItem" (the item as JSON; when
 * absent the item is loaded by id). Shows the item, its vouchers, tomorrow's time slots, its
 * stores and the first reviews; "reserve" books the chosen slot through DoReserveActivity.
 */
public class ReserveDetailActivity extends BaseActivity {

    private static final int REQUEST_RESERVE = 1;

    private ReserveItem item;
    private ReserveDurationAdapter durationAdapter;
    private ArrayList<DurationReserveState> states;
    private Calendar day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_detail);
        ReserveApi.getInstance().setMallId(getIntent().getStringExtra("mallId"));

        day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);

        String json = getIntent().getStringExtra("reserveItem");
        if (json != null) {
            show(new Gson().fromJson(json, ReserveItem.class));
        } else {
            ReserveApi.getInstance().getItem(getIntent().getStringExtra("id"), new ReserveApi.ReserveCallback<ReserveItem>() {
                @Override
                public void onSuccess(ReserveItem result) {
                    show(result);
                }

                @Override
                public void onFail(Throwable t) {
                    LogUtils.showError(ReserveDetailActivity.this, t);
                }
            });
        }
    }

    private void show(ReserveItem reserveItem) {
        item = reserveItem;
        setTitle(item.getName());
        Picasso.with(this).load(ImageUrlUtils.getResizedUrl(this, item.getPic(), -1, 360))
                .placeholder(R.mipmap.def_item).into((ImageView) findViewById(R.id.icon));
        ((TextView) findViewById(R.id.title)).setText(item.getName());
        ((TextView) findViewById(R.id.subtitle)).setText(item.getSubTitle());
        TextView moneyView = (TextView) findViewById(R.id.money);
        moneyView.setText(String.format(getString(R.string.re_fragment_reserve_money_unit), item.getDeposit() / 100.0));
        PriceUtils.applyPriceStyle(moneyView);

        durationAdapter = new ReserveDurationAdapter(this, 1, 0);
        GridView timesView = (GridView) findViewById(R.id.reserve_times);
        timesView.setAdapter(durationAdapter);
        timesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view.isEnabled()) {
                    durationAdapter.setSelectedPosition(position);
                    durationAdapter.notifyDataSetChanged();
                }
            }
        });
        loadTimeSlots();

        findViewById(R.id.reserve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reserve();
            }
        });

        final RecyclerView vouchersView = (RecyclerView) findViewById(R.id.reserve_vouchers);
        vouchersView.setLayoutManager(new LinearLayoutManager(this));
        vouchersView.setNestedScrollingEnabled(false);
        ReserveApi.getInstance().getVouchers(item.getId(), new ReserveApi.ReserveCallback<ArrayList<Voucher>>() {
            @Override
            public void onSuccess(ArrayList<Voucher> vouchers) {
                vouchersView.setAdapter(new VoucherAdapter(vouchers));
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.log("vouchers: " + t);
            }
        });

        final GridView storesView = (GridView) findViewById(R.id.reserve_stores);
        ReserveApi.getInstance().getStores(item.getId(), new ReserveApi.ReserveCallback<ArrayList<ReserveStore>>() {
            @Override
            public void onSuccess(ArrayList<ReserveStore> stores) {
                storesView.setAdapter(new StoreAdapter(ReserveDetailActivity.this, stores));
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.log("stores: " + t);
            }
        });

        final RecyclerView commentsView = (RecyclerView) findViewById(R.id.reserve_comments);
        commentsView.setLayoutManager(new LinearLayoutManager(this));
        commentsView.setNestedScrollingEnabled(false);
        ReserveApi.getInstance().getReviews(item.getId(), 0, 2, new ReserveApi.ReserveCallback<MaxResponse<Comment>>() {
            @Override
            public void onSuccess(MaxResponse<Comment> page) {
                commentsView.setAdapter(new CommentListAdapter(page.getResults(), item.getId(), page.getCount(), ReserveDetailActivity.this));
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.log("reviews: " + t);
            }
        });
    }

    private String dayText() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    private void loadTimeSlots() {
        ReserveApi.getInstance().getTimeSlots(item.getId(), dayText(), new ReserveApi.ReserveCallback<ArrayList<DurationReserveState>>() {
            @Override
            public void onSuccess(ArrayList<DurationReserveState> result) {
                states = result;
                // Tomorrow: no slot has passed yet (mode 1).
                durationAdapter.updateData(day.getTimeInMillis(), result, 1);
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(ReserveDetailActivity.this, t);
            }
        });
    }

    private void reserve() {
        int position = durationAdapter.getSelectedPosition();
        if (states == null || position < 0) {
            LogUtils.showToastRes(this, R.string.activity_reserve_choose_time_first);
            return;
        }
        DurationReserveState state = states.get(position);
        ReserveOrder order = new ReserveOrder();
        order.setItemId(item.getId());
        order.setItemName(item.getName());
        order.setMallId(item.getMallId());
        order.setReserveType(item.getReserveType());
        order.setPayMoney(item.getDeposit());
        order.setReserveDate(dayText());
        order.setStartOffset(state.getStartOffset());
        order.setEndOffset(state.getEndOffset());
        startActivityForResult(new Intent(this, DoReserveActivity.class).putExtra("order", order), REQUEST_RESERVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESERVE && resultCode == Activity.RESULT_OK) {
            loadTimeSlots();
        }
    }
}
