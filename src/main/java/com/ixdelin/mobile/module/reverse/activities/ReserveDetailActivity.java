/*
 * Lets the user pick a day and a time slot for one reservation item and book it. onCreate sets the
 * chosen day to tomorrow at midnight and gets the item from the extra or from the server. show
 * then fills the views and starts the slot and voucher loads and the tab pages, all of which need
 * item. The chosen day lives in day, which date clicks, loadTimeSlots and reserve share. The slot
 * states and the adapter's selected position together pick the slot that reserve books, and a
 * booking that returns RESULT_OK reloads the slots.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.util2.CalendarHelper;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter.DateAdapter;
import com.ixdelin.mobile.module.reverse.adapter.ReserveDurationAdapter;
import com.ixdelin.mobile.module.reverse.adapter.ReservePagerAdapter;
import com.ixdelin.mobile.module.reverse.adapter.VoucherAdapter;
import com.ixdelin.mobile.module.reverse.api.ReserveApi;
import com.ixdelin.mobile.module.reverse.fragments.ReserveReviewsFragment;
import com.ixdelin.mobile.module.reverse.fragments.ReserveStoresFragment;
import com.ixdelin.mobile.module.reverse.model.DurationReserveState;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A reservation item: extras "id", "mallId" (optional) and "reserveItem" (the item as JSON; when
 * absent the item is loaded by id). Shows the item, its vouchers, this month's and next month's
 * days with the price (tomorrow chosen first), the chosen day's time slots, and tab pages of its
 * stores and first reviews; "reserve" books the chosen slot through DoReserveActivity.
 */
public class ReserveDetailActivity extends BaseActivity {

    /**
     * Request code for DoReserveActivity, matched in onActivityResult.
     */
    private static final int REQUEST_RESERVE = 1;

    private ReserveItem item;
    private ReserveDurationAdapter durationAdapter;
    /**
     * The slots of the day last loaded; null until the first load succeeds, which reserve checks.
     */
    private ArrayList<DurationReserveState> states;
    /**
     * The chosen day at local midnight; dayText formats it for requests, the title and the order.
     */
    private Calendar day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mreserve_activity_detail);
        // Set on the shared ReserveApi instance before any request below; a missing extra sets
        // null.
        ReserveApi.getInstance().setMallId(getIntent().getStringExtra("mallId"));

        // Tomorrow is the first choice. The time fields are zeroed so the millis mark the start of
        // the day, which loadTimeSlots passes for a later day.
        day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);

        String json = getIntent().getStringExtra("reserveItem");
        if (json != null) {
            // A passed item skips the item request, so show runs at once inside onCreate.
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

    /**
     * Everything that needs the item starts here, so when there was no JSON it all waits for the
     * item request.
     */
    private void show(ReserveItem reserveItem) {
        item = reserveItem;
        setTitle(item.getName());
        Picasso.with(this).load(ImageUrlUtils.getResizedUrl(this, item.getPic(), -1, 360))
                .placeholder(R.mipmap.def_item).into((ImageView) findViewById(R.id.icon));
        ((TextView) findViewById(R.id.title)).setText(item.getName());
        ((TextView) findViewById(R.id.subtitle)).setText(item.getSubTitle());
        TextView moneyView = (TextView) findViewById(R.id.money);
        // The deposit is divided by 100 for display: 2550 is passed to the format as 25.5.
        moneyView.setText(String.format(getString(R.string.re_fragment_reserve_money_unit), item.getDeposit() / 100.0));
        PriceUtils.applyPriceStyle(moneyView);

        GridView datesView = (GridView) findViewById(R.id.reserve_dates);
        datesView.setAdapter(new DateAdapter(this, dates()));
        datesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String date = (String) parent.getItemAtPosition(position);
                // Only a day with a price can be booked.
                if (date.contains("$")) {
                    // Characters 0–3, 5–6 and 8–9 hold the year, month and day of the "yyyy-MM-dd"
                    // text. The month is lowered by one because Calendar counts January as 0. Only
                    // the date fields change, so the time stays at midnight.
                    day.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1,
                            Integer.parseInt(date.substring(8, 10)));
                    loadTimeSlots();
                }
            }
        });

        durationAdapter = new ReserveDurationAdapter(this, 1, 0);
        GridView timesView = (GridView) findViewById(R.id.reserve_times);
        timesView.setAdapter(durationAdapter);
        timesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only enabled cells can be selected; the adapter is then redrawn to show the new
                // selection.
                if (view.isEnabled()) {
                    durationAdapter.setSelectedPosition(position);
                    durationAdapter.notifyDataSetChanged();
                }
            }
        });
        // The first slot load, for tomorrow, runs only after the adapter exists, because its
        // callback updates that adapter.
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
        // A voucher failure is only logged, and the list is left without an adapter.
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

        // Both pages get the item id, and the stores page comes first.
        ReservePagerAdapter pages = new ReservePagerAdapter(getSupportFragmentManager());
        pages.addFragment(ReserveStoresFragment.newInstance(item.getId()), getString(R.string.activity_reserve_store_title));
        pages.addFragment(ReserveReviewsFragment.newInstance(item.getId()), getString(R.string.reserve_reviews_title));
        ((ViewPager) findViewById(R.id.reserve_pager)).setAdapter(pages);
    }

    /**
     * The days of this month and the next (CalendarHelper's month data) as DateAdapter takes them:
     * a day from today on with the item's deposit after a "$", an earlier one without.
     */
    private String[] dates() {
        ArrayList<String> dates = new ArrayList<>();
        // Only the first two months of CalendarHelper's data are used; their days are flattened,
        // in order, into one array.
        for (ArrayList<CalendarHelper.Day> month : new CalendarHelper().getMonths().subList(0, 2)) {
            for (CalendarHelper.Day d : month) {
                // Locale.US keeps the digits ASCII, so the click handler's substring and parseInt
                // can read them back.
                String date = String.format(Locale.US, "%04d-%02d-%02d", d.getYear(), d.getMonth(), d.getDay());
                dates.add(d.isOutOfRange() ? date : date + "$" + item.getDeposit());
            }
        }
        return dates.toArray(new String[0]);
    }

    private String dayText() {
        // The same "yyyy-MM-dd" shape as the date cells, with Locale.US for ASCII digits; it is
        // used for the slot request, the time title and the order.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    /**
     * Writes the day into the time title before the request, so the title changes at once, then
     * asks for the item's slots on that day.
     */
    private void loadTimeSlots() {
        ((TextView) findViewById(R.id.reserve_time_title)).setText(getString(R.string.activity_reserve_time_title, dayText()));
        ReserveApi.getInstance().getTimeSlots(item.getId(), dayText(), new ReserveApi.ReserveCallback<ArrayList<DurationReserveState>>() {
            @Override
            public void onSuccess(ArrayList<DurationReserveState> result) {
                // Kept for reserve, which reads the state at the selected position.
                states = result;
                // Today the slots begun by now are past (mode 0); a later day has none past (mode 1).
                boolean today = DateUtils.isToday(day.getTimeInMillis());
                durationAdapter.updateData(today ? System.currentTimeMillis() : day.getTimeInMillis(), result, today ? 0 : 1);
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(ReserveDetailActivity.this, t);
            }
        });
    }

    private void reserve() {
        // The adapter's selection indexes into states, the list last loaded.
        int position = durationAdapter.getSelectedPosition();
        // Nothing is booked until slots have loaded and one is selected; a negative position means
        // none is selected.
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
        // The order pays the item's deposit as the item holds it, with no conversion.
        order.setPayMoney(item.getDeposit());
        // The order carries the chosen day plus the slot's start and end offsets, not a single
        // timestamp.
        order.setReserveDate(dayText());
        order.setStartOffset(state.getStartOffset());
        order.setEndOffset(state.getEndOffset());
        order.setCustomAttrs(item.getCustomAttrs());
        // Booking goes through DoReserveActivity, whose result comes back to onActivityResult.
        startActivityForResult(new Intent(this, DoReserveActivity.class).putExtra("order", order), REQUEST_RESERVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful booking reloads, so the booked slot's new state shows; a cancel leaves
        // the slots as they were.
        if (requestCode == REQUEST_RESERVE && resultCode == Activity.RESULT_OK) {
            loadTimeSlots();
        }
    }
}
