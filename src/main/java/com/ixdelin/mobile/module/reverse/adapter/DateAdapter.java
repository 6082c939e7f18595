/*
 * Fills an AdapterView list from an array of date strings, and each row shows a date and a
 * formatted price. Entries that carry a "$" mark are shown in the major color with their own
 * price. Entries without it are shown in the assist color with a disabled suffix and a zero price.
 * Row views are recycled through a DateHolder kept in the view's tag.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.reverse.R;

public class DateAdapter extends BaseAdapter {
    private String[] dates;
    private Context context;

    public DateAdapter(Context context, String[] dates) {
        this.dates = dates;
        this.context = context;
    }

    @Override
    public int getCount() {
        // dates must not be null. An empty array gives an empty list.
        return dates.length;
    }

    @Override
    public Object getItem(int position) {
        return dates[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final DateHolder holder;
        // New rows are inflated and their TextViews are cached in the tag, and recycled rows reuse
        // those cached views. For that reason both branches below set the text and the colors of
        // both views.
        if (view == null) {

            holder = new DateHolder();
            view = LayoutInflater.from(context).inflate(R.layout.mreserve_item_order_date_detail, parent, false);
            holder.dateView = (TextView) view.findViewById(R.id.date);
            holder.priceView = (TextView) view.findViewById(R.id.price);
            view.setTag(holder);

        } else {
            holder = (DateHolder) view.getTag();
        }

        String dateStr = dates[position];
        // A marked entry is expected to hold a 10-character date, then "$", then a whole-number
        // price such as 1500. The price is parsed with Integer.valueOf and formatted by PriceUtils
        // as a long. A shorter prefix or a non-numeric price throws at runtime.
        if(dateStr.contains("$")) {
            holder.dateView.setText(dateStr.substring(0, 10));
            holder.dateView.setTextColor(context.getResources().getColor(R.color.r_color_major));
            holder.priceView.setTextColor(context.getResources().getColor(R.color.r_color_major));
            String priceStr = dateStr.substring(dateStr.indexOf("$") + 1);
            int price = Integer.valueOf(priceStr);
            holder.priceView.setText(String.format(context.getString(R.string.activity_reserve_voucher_value), PriceUtils.formatPrice((long)price)));

        } else {
            // Without a "$" the whole string is kept and the disabled text is appended. The price
            // line is still shown, formatted from zero.
            holder.dateView.setText(dateStr.substring(0).concat(context.getString(R.string.activity_reserve_order_date_disable)));
            holder.dateView.setTextColor(context.getResources().getColor(R.color.r_color_assist_1));
            holder.priceView.setTextColor(context.getResources().getColor(R.color.r_color_assist_1));
            holder.priceView.setText(String.format(context.getString(R.string.activity_reserve_voucher_value), PriceUtils.formatPrice((long)0)));
        }

        return view;
    }

    static class DateHolder {
        TextView dateView;
        TextView priceView;
    }
}
