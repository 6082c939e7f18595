/*
 * Turns an order's status history into a newest-first timeline for a list. The constructor passes
 * each trace to addStatus in the order received, and addStatus inserts at the front, rebuilding or
 * trimming earlier stages so the list matches the stage reached. For order type 1, two stage
 * entries are then removed. getView draws the first row as the current state and the rest as past
 * ones, with connector lines between them.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.OrderTrace;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OrderTraceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Formats each entry's time, taken as milliseconds since the epoch, in the device's default
     * time zone.
     */
    private SimpleDateFormat dateFormat;
    private ArrayList<TraceEntry> traces;

    /**
     * One timeline row: the resource text for a stage and the time of the trace that produced it.
     */
    class TraceEntry {
        String text;
        long time;

        private TraceEntry(String text, long time) {
            this.text = text;
            this.time = time;
        }
    }

    public OrderTraceAdapter(Context context, OrderTrace orderTrace, int orderType) {
        this.context = context;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        traces = new ArrayList<>();

        // Each trace is applied in list order, so a later trace for an earlier stage can trim what
        // was built before it.
        for (int i = 0; i < orderTrace.getTraces().size(); i++) {
            OrderTrace.Trace trace = orderTrace.getTraces().get(i);
            addStatus(trace.getStatus(), trace.getTime());
        }

        // For order type 1 the two entries just above the oldest one are dropped, or only one if
        // the list has two. A list of fewer than two entries is kept as it is.
        if (orderType == 1) {
            // With seven entries from stages 1 to 12, the first removal takes state_1_2 at index 5
            // and the second takes state_2, which has moved to index 4, leaving state_2_2 directly
            // above state_1.
            if (traces.size() > 2) {
                traces.remove(traces.size() - 2);
                traces.remove(traces.size() - 2);
            } else if (traces.size() == 2) {
                traces.remove(traces.size() - 2);
            }
        }
    }

    /**
     * Stage statuses 1, 2, 10, 11 and 12 each leave the list at a fixed size once their entries are
     * added: 2, 4, 5, 6 and 7. A missing earlier stage is added by recursion using the same time.
     * Statuses 6 and 7 just add an entry on top, and unknown statuses are ignored.
     */
    private void addStatus(int status, long time) {
        // Index 0 is the newest entry, so each add(0, ...) places its text above everything before
        // it; the two-entry stages add their second string last, so that string ends up on top.
        switch (status) {
            case 1:
                traces.clear();
                traces.add(0, new TraceEntry(context.getString(R.string.bbc_activity_order_trace_state_1), time));
                traces.add(0, new TraceEntry(context.getString(R.string.bbc_activity_order_trace_state_1_2), time));
                break;
            case 2:
                // Fewer than two entries means stage 1 is missing, so it is rebuilt with this
                // time; otherwise anything newer than stage 1 is dropped before stage 2 is added.
                if (traces.size() < 2) {
                    traces.clear();
                    addStatus(1, time);
                } else {
                    while (traces.size() > 2) {
                        traces.remove(0);
                    }
                }
                traces.add(0, new TraceEntry(context.getString(R.string.bbc_activity_order_trace_state_2), time));
                traces.add(0, new TraceEntry(context.getString(R.string.bbc_activity_order_trace_state_2_2), time));
                break;
            case 10:
                if (traces.size() < 4) {
                    // A three-entry list, for example stage 1 plus one newer extra entry, loses
                    // that newest entry before stage 2 is built on stage 1.
                    if (traces.size() == 3) {
                        traces.remove(0);
                    }
                    addStatus(2, time);
                } else {
                    // Anything newer than the four stage 1 and 2 entries, such as a status 6 or 7
                    // entry, is removed before stage 10 is added.
                    while (traces.size() > 4) {
                        traces.remove(0);
                    }
                }
                traces.add(0, new TraceEntry(context.getString(R.string.bbc_activity_order_trace_state_10), time));
                break;
            case 11:
                if (traces.size() < 5) {
                    // For traces 1 then 11, stage 11 recurses to 10 and 10 recurses to 2: stage 2
                    // keeps the two stage 1 entries and adds two, 10 adds one and 11 adds one,
                    // giving six entries, with every new one carrying the stage 11 time.
                    addStatus(10, time);
                } else {
                    while (traces.size() > 5) {
                        traces.remove(0);
                    }
                }
                traces.add(0, new TraceEntry(context.getString(R.string.bbc_activity_order_trace_state_11), time));
                break;
            case 12:
                if (traces.size() < 6) {
                    addStatus(11, time);
                } else {
                    while (traces.size() > 6) {
                        traces.remove(0);
                    }
                }
                traces.add(0, new TraceEntry(context.getString(R.string.bbc_activity_order_trace_state_12), time));
                break;
            // Statuses 6 and 7 neither check nor trim the list, so they can sit on top of any
            // stage, and a later stage may remove them.
            case 6:
                traces.add(0, new TraceEntry(context.getString(R.string.bbc_activity_order_trace_state_6), time));
                break;
            case 7:
                traces.add(0, new TraceEntry(context.getString(R.string.bbc_activity_order_trace_state_7), time));
                break;
        }
    }

    /**
     * Views of one timeline row: the connector lines above and below the marker, the past and
     * current markers, and the text and time fields.
     */
    static class TraceViewHolder {
        View headLine;
        View footLine;
        View statePast;
        View stateNow;
        TextView stateText;
        TextView timeText;
    }

    @Override
    public int getCount() {
        return traces.size();
    }

    @Override
    public Object getItem(int position) {
        return traces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TraceViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.mbusiness_item_order_trace, null, false);
            holder = new TraceViewHolder();
            holder.headLine = convertView.findViewById(R.id.head_line);
            holder.footLine = convertView.findViewById(R.id.foot_line);
            holder.statePast = convertView
                    .findViewById(R.id.order_trace_state_past);
            holder.stateNow = convertView.findViewById(R.id.order_trace_state_now);
            holder.stateText = (TextView) convertView
                    .findViewById(R.id.order_trace_state);
            holder.timeText = (TextView) convertView.findViewById(R.id.order_trace_time);
            convertView.setTag(holder);
        } else {
            holder = (TraceViewHolder) convertView.getTag();
        }

        // Only the newest row shows the current marker and has no line above it, so the line
        // starts at the top marker.
        if (position == 0) {
            holder.headLine.setVisibility(View.GONE);
            holder.stateNow.setVisibility(View.VISIBLE);
            holder.statePast.setVisibility(View.GONE);
        } else {
            holder.headLine.setVisibility(View.VISIBLE);
            holder.stateNow.setVisibility(View.GONE);
            holder.statePast.setVisibility(View.VISIBLE);
        }

        // The last row has no line below it, so a one-entry list hides both lines.
        if (position == traces.size() - 1) {
            holder.footLine.setVisibility(View.GONE);
        } else {
            holder.footLine.setVisibility(View.VISIBLE);
        }

        holder.stateText.setText(traces.get(position).text);
        // Entries built by recursion show the time of the trace that caused them.
        holder.timeText.setText(dateFormat.format(new Date(traces.get(position).time)));
        return convertView;
    }
}
