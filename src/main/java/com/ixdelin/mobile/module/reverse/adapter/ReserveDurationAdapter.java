/*
 * Lists the time slots of one reservation day and marks each slot as selected, short of people,
 * unavailable or open. Rows appear only after updateData supplies the day start, the slots and a
 * mode; that call also clears the selection and triggers a redraw. getView turns each slot's start
 * and end offsets, in seconds from the start of the day, into "HH:mm-HH:mm" text. It then picks
 * one of four looks and enables only open rows. The caller reads and moves the chosen row through
 * getSelectedPosition and setSelectedPosition.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.model.DurationReserveState;

import java.util.ArrayList;
import java.util.Date;

public class ReserveDurationAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DurationReserveState> states;
    /**
     * Minimum person value a slot needs. A slot whose getPerson is lower is shown as limited and
     * disabled.
     */
    private int personCount;
    /**
     * A value of 0 picks the person-limit text for short slots, and any other value picks the
     * no-limit text. Both texts format getPerson.
     */
    private int limitType;
    private Date reserveDate;
    /**
     * A negative mode disables every slot that passes the person check. A mode of 0 also disables
     * slots whose start is already earlier than reserveDate's time of day.
     */
    private int mode;
    private int selectedPosition;

    public ReserveDurationAdapter(Context context, int personCount, int limitType) {
        this.context = context;
        this.personCount = personCount;
        this.limitType = limitType;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * This does not redraw the list. The caller must notify the adapter before the highlight
     * moves.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void updateData(long startMillis, ArrayList<DurationReserveState> states, int mode) {
        // -1 matches no position, so fresh data starts with nothing selected.
        this.selectedPosition = -1;
        this.mode = mode;
        this.reserveDate = new Date(startMillis);
        this.states = states;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null states give an empty list, so getView is never asked for a row before updateData
        // has run.
        return states == null ? 0 : states.size();
    }

    @Override
    public Object getItem(int position) {
        return states == null ? null : states.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final DurationHolder holder;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.mreserve_item_duration_choose, parent, false);

            holder = new DurationHolder();
            holder.timeView = (TextView) view.findViewById(R.id.reserve_duration_item_time);
            holder.stateView = (TextView) view.findViewById(R.id.reserve_duration_item_state);
            view.setTag(holder);
        } else {
            holder = (DurationHolder) view.getTag();
        }

        DurationReserveState state = states.get(position);
        String startTime = "";
        // Offsets are in seconds. For example, startOffset 30600 gives hour 8 and minute 30, which
        // is shown as "08:30".
        long startHour = state.getStartOffset() / 3600;
        long startMin = state.getStartOffset() % 3600 / 60;

        boolean nextDay = false;
        // An end at or past 86400 seconds falls on the following day, so it gets the next-day
        // prefix.
        if (state.getEndOffset() >= 86400) {
            nextDay = true;
        }

        // Reducing modulo 86400 first wraps next-day ends. For example, endOffset 90000 becomes
        // 3600, which gives hour 1 and minute 0 and is shown as the prefix plus "01:00".
        long endHour = state.getEndOffset() % 86400 / 3600;
        long endMin = state.getEndOffset() % 86400 % 3600 / 60;

        // Values under 10 get a leading zero, so each part shows two digits.
        startTime += (startHour < 10 ? "0" + startHour : startHour) + ":" + (startMin < 10 ? "0" + startMin : startMin);
        String endTime = (nextDay ? context.getString(R.string.activity_reserve_next_day) : "") + (endHour < 10 ? "0" + endHour : endHour)
                + ":" + (endMin < 10 ? "0" + endMin : endMin);

        startTime += "-";
        startTime += endTime;
        holder.timeView.setText(startTime);

        // The selection is checked first, so a selected row shows as chosen even if it would fail
        // the person or time checks. It is also disabled, so it takes no further taps.
        if (position == this.selectedPosition) {
            view.setBackgroundColor(context.getResources().getColor(R.color.color_primary));
            holder.stateView.setText(this.context.getString(R.string.activity_date_choose_reserving));
            holder.stateView.setTextColor(context.getResources().getColor(R.color.white));
            holder.timeView.setTextColor(context.getResources().getColor(R.color.white));
            view.setEnabled(false);
        } else {
            // Slots with too few people are disabled before fullness, mode or time are checked.
            if (state.getPerson() < this.personCount) {
                view.setBackgroundColor(context.getResources().getColor(R.color.reserve_unable_bg));
                if (limitType == 0) {
                    holder.stateView.setText(String.format(this.context.getString(R.string.activity_date_choose_person_limit), state.getPerson()));
                } else {
                    holder.stateView.setText(String.format(this.context.getString(R.string.activity_date_choose_no_limit), state.getPerson()));
                }

                holder.stateView.setTextColor(context.getResources().getColor(R.color.reserve_unable));
                holder.timeView.setTextColor(context.getResources().getColor(R.color.reserve_unable));
                view.setEnabled(false);
            } else {
                // The right-hand test takes reserveDate's time of day in seconds. For example,
                // 09:15:00 gives 33300, which is past a slot that starts at 30600, so with mode 0
                // that slot shows as unavailable.
                if (state.isFull() || mode < 0 || (mode == 0 && reserveDate.getHours() * 3600 + reserveDate.getMinutes() * 60 + reserveDate.getSeconds() > state.getStartOffset())) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.reserve_unable_bg));
                    holder.stateView.setText(this.context.getString(R.string.activity_date_choose_reserve_unable));
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.reserve_unable));
                    holder.timeView.setTextColor(context.getResources().getColor(R.color.reserve_unable));
                    view.setEnabled(false);
                } else {
                    // Only this branch enables the row, so only open slots accept taps.
                    view.setBackgroundColor(context.getResources().getColor(R.color.white));
                    holder.stateView.setText(this.context.getString(R.string.activity_date_choose_reserve_able));
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.normal_font_color));
                    holder.timeView.setTextColor(context.getResources().getColor(R.color.normal_font_color));
                    view.setEnabled(true);
                }
            }
        }

        return view;
    }

    class DurationHolder {
        TextView timeView;
        TextView stateView;
    }
}
