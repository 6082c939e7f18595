/*
 * Supplies a list view with one text row per day string and marks one row, chosen by index, as
 * selected. The selected row gets a white background and highlight text color, and every other row
 * the main background and major text color. setSelectedIndex moves the mark and asks the list to
 * redraw, so the selection can change without building a new adapter.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;

import java.util.ArrayList;

public class DayAdapter extends BaseAdapter {

    private ArrayList<String> days;
    private Context context;
    /**
     * Position of the highlighted row; a value outside 0 to size-1 leaves every row unhighlighted.
     */
    private int selectedIndex;

    public DayAdapter(Context context, ArrayList<String> days, int selectedIndex) {
        this.context = context;
        this.days = days;
        this.selectedIndex = selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class DayHolder {
        TextView label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DayHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_time_select_day_list, parent, false);
            holder = new DayHolder();
            // The root of the inflated layout is used as the TextView itself, so the layout must
            // consist of a single TextView or this cast fails.
            holder.label = (TextView) convertView;
            convertView.setTag(holder);
        } else {
            holder = (DayHolder) convertView.getTag();
        }

        holder.label.setText(days.get(position));
        // Both colors are set in each branch because a recycled row keeps whatever colors it was
        // last given.
        if (selectedIndex == position) {
            holder.label.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.label.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
        } else {
            holder.label.setBackgroundColor(context.getResources().getColor(R.color.bg_main));
            holder.label.setTextColor(context.getResources().getColor(R.color.r_color_major));
        }
        return convertView;
    }
}
