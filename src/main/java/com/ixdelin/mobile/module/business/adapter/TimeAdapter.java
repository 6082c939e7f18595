/*
 * Lists the time slots of one chosen day, taken from a list that holds one slot list per day, and
 * marks one slot as selected with a tinted check icon. dayIndex picks the inner list that the
 * count, the items and the rows come from. setSelection changes the day and the slot together,
 * then asks the list to redraw. A slot whose start and end are both zero is shown by its remark
 * alone; any other slot is shown as a time range, followed by its remark in parentheses when one
 * exists.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.MallScopeBase;

import java.util.ArrayList;
import java.util.List;

public class TimeAdapter extends BaseAdapter {

    /**
     * The outer index is the day and the inner index is the slot; dayIndex must be a valid outer
     * index whenever the list asks for its count or its rows.
     */
    private ArrayList<List<MallScopeBase.TimeDuration>> durations;
    private Context context;
    private int selectedIndex;
    private int dayIndex;
    /**
     * Built once in the constructor and shared by whichever row is selected; mutate keeps its tint
     * from reaching other uses of the same icon.
     */
    private Drawable selectedDrawable;

    public TimeAdapter(Context context, ArrayList<List<MallScopeBase.TimeDuration>> durations, int dayIndex, int selectedIndex) {
        this.context = context;
        this.durations = durations;
        this.dayIndex = dayIndex;
        this.selectedIndex = selectedIndex;
        selectedDrawable = this.context.getResources().getDrawable(R.mipmap.ic_pay_selected);
        selectedDrawable.mutate();
        selectedDrawable.setColorFilter(this.context.getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
    }

    public int getDayIndex() {
        return dayIndex;
    }

    /**
     * Both indexes are set before notifyDataSetChanged, so the redraw reads the new day's list and
     * its count together.
     */
    public void setSelection(int dayIndex, int selectedIndex) {
        this.dayIndex = dayIndex;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count follows the current day, so after setSelection the list shows the slots of the
        // newly chosen day.
        return durations.get(dayIndex).size();
    }

    @Override
    public Object getItem(int position) {
        return durations.get(dayIndex).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class TimeHolder {
        TextView timeView;
        TextView feeView;
        CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_time_select_time_list, parent, false);
            holder = new TimeHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.feeView = (TextView) convertView.findViewById(R.id.fee);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (TimeHolder) convertView.getTag();
        }

        MallScopeBase.TimeDuration duration = durations.get(dayIndex).get(position);
        // A zero start and a zero end together mark a slot without a time range; only its remark
        // is shown and the fee view is hidden.
        if (duration.getStartTime() == 0 && duration.getEndTime() == 0) {
            holder.timeView.setText(duration.getRemark());
            holder.feeView.setVisibility(View.GONE);
        } else {
            // start and end are seconds of the day, shown as "HH:mm - HH:mm"
            long startSeconds = duration.getStartTime();
            // For example, 34200 seconds gives 34200 / 3600 = 9 hours and (34200 % 3600) / 60 =
            // 1800 / 60 = 30 minutes.
            long startHour = startSeconds / 3600;
            long startMin = (startSeconds % 3600) / 60;
            long endSeconds = duration.getEndTime();
            long endHour = endSeconds / 3600;
            long endMin = (endSeconds % 3600) / 60;
            // Any part below 10 gets a leading zero, so a start of 9 h 5 min and an end of 18 h 30
            // min become "09:05 - 18:30".
            String time = String.valueOf(startHour < 10 ? "0" + startHour : startHour).concat(":").concat(String.valueOf(startMin < 10 ? "0" + startMin : startMin))
                    .concat(" - ").concat(String.valueOf(endHour < 10 ? "0" + endHour : endHour)).concat(":").concat(String.valueOf(endMin < 10 ? "0" + endMin : endMin));
            holder.timeView.setText(time);
            if (!TextUtils.isEmpty(duration.getRemark())) {
                holder.feeView.setVisibility(View.VISIBLE);
                holder.feeView.setText("(".concat(duration.getRemark().concat(")")));
            } else {
                holder.feeView.setVisibility(View.GONE);
            }
        }

        // Both branches set the button drawable, so a recycled row drops the check mark from the
        // slot it showed before.
        if (selectedIndex == position) {
            holder.checkBox.setButtonDrawable(selectedDrawable);
        } else {
            holder.checkBox.setButtonDrawable(R.mipmap.ic_pay_normal);
        }

        return convertView;
    }
}
