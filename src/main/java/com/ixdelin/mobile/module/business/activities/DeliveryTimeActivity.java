/*
 * Builds the day list and the slot list side by side in code and fills the day labels and their
 * midnight timestamps locally. It then requests the shop's slots. When they arrive, show gives
 * every day the same slots and wires both lists: a day tap moves the selection and clears the
 * slot. A slot tap turns the chosen day and slot into absolute times and finishes with them. days
 * and dayStarts are filled in the same loop, so index i in both refers to the same day.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapter.DayAdapter;
import com.ixdelin.mobile.module.business.adapter.TimeAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.models.MallScopeBase;
import com.ixdelin.mobile.module.common.util2.DateUtils;
import com.ixdelin.mobile.module.common.util2.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The delivery-time picker: the next days on the left (DayAdapter), the shop's time slots of the
 * chosen day on the right (TimeAdapter). A slot returns "start_time" and "end_time" (ms) and its
 * "text".
 */
public class DeliveryTimeActivity extends AppCompatActivity {

    /**
     * The number of days offered, counting today. days, dayStarts and the per-day slot lists all
     * have this length.
     */
    static final int DAYS = 3;

    private ListView dayList;
    private ListView timeList;
    private DayAdapter dayAdapter;
    private TimeAdapter timeAdapter;
    private final ArrayList<String> days = new ArrayList<>();
    private final List<Long> dayStarts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_delivery_time_title);
        LinearLayout root = new LinearLayout(this);
        dayList = new ListView(this);
        timeList = new ListView(this);
        // Width 0 with weights 1 and 2 splits the row so the days take a third of it and the slots
        // two thirds.
        root.addView(dayList, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        root.addView(timeList, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2));
        setContentView(root);

        // The Calendar is set to local midnight today, so each dayStarts entry marks the start of
        // its day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < DAYS; i++) {
            dayStarts.add(calendar.getTimeInMillis());
            String date = DateUtils.format(calendar.getTimeInMillis(), "MM-dd");
            // Index 0 is labelled today and index 1 tomorrow, each followed by its MM-dd date.
            // Later days show the date alone.
            days.add(i == 0 ? getString(R.string.delivery_time_today) + " " + date
                    : i == 1 ? getString(R.string.delivery_time_tomorrow) + " " + date : date);
            // Adding to DAY_OF_MONTH rolls over month and year ends, so the 31st of January is
            // followed by the 1st of February.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        BusinessApi.getInstance().getDeliveryTimes(getIntent().getStringExtra("mall_id"), new BusinessApi.ApiCallback<MallScopeBase>() {
            @Override
            public void onSuccess(MallScopeBase scope) {
                show(scope.getTimeDurations());
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(DeliveryTimeActivity.this, t);
            }
        });
    }

    private void show(final List<MallScopeBase.TimeDuration> slots) {
        // Every day offers the shop's slots.
        final ArrayList<List<MallScopeBase.TimeDuration>> durations = new ArrayList<>();
        for (int i = 0; i < DAYS; i++) {
            // The same list object is added for every day, so durations.get(day) differs only in
            // the day it is read under.
            durations.add(slots);
        }
        // Both adapters start with day 0 selected, and no slot is marked (-1).
        dayAdapter = new DayAdapter(this, days, 0);
        timeAdapter = new TimeAdapter(this, durations, 0, -1);
        dayList.setAdapter(dayAdapter);
        timeList.setAdapter(timeAdapter);
        dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching day clears the slot selection, so no slot of another day stays marked.
                dayAdapter.setSelectedIndex(position);
                timeAdapter.setSelection(position, -1);
            }
        });
        timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The day comes from the time adapter, which the day click keeps in step, not from
                // the day list.
                int day = timeAdapter.getDayIndex();
                timeAdapter.setSelection(day, position);
                MallScopeBase.TimeDuration slot = durations.get(day).get(position);
                long dayStart = dayStarts.get(day);
                Intent data = new Intent();
                // Slot times are taken as seconds from the start of the day. A slot starting at
                // 36000 on tomorrow gives tomorrow's midnight plus 36,000,000 ms, ten hours later.
                data.putExtra("start_time", dayStart + slot.getStartTime() * 1000);
                data.putExtra("end_time", dayStart + slot.getEndTime() * 1000);
                // The returned text joins the day's label with the slot text as the tapped row
                // shows it, through order_confirm_time_format.
                data.putExtra("text", getString(R.string.order_confirm_time_format, days.get(day),
                        ((TextView) view.findViewById(R.id.time)).getText()));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
