/*
 * wrap returns a new adapter that hands rows to the given one and adds one row past its end, which
 * it creates and binds itself.
 */
package com.ixdelin.mobile.module.common.util2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a list adapter so that a 40 dp empty footer row follows its rows.
 */
public class AdapterUtils {

    /**
     * Integer.MIN_VALUE keeps the footer's type apart from the inner adapter's types; an inner
     * adapter that returned this value would get footer rows.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    public static RecyclerView.Adapter wrap(final Context context, final RecyclerView.Adapter adapter) {
        RecyclerView.Adapter wrapper = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return adapter.getItemCount() + 1;
            }

            @Override
            public int getItemViewType(int position) {
                // The footer sits at index adapter.getItemCount(): with 3 inner rows, positions 0
                // to 2 go to the inner adapter and position 3 is the footer.
                return position == adapter.getItemCount() ? TYPE_FOOTER : adapter.getItemViewType(position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == TYPE_FOOTER) {
                    View footer = new View(context);
                    footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PriceUtils.dpToPx(context, 40)));
                    // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
                    return new RecyclerView.ViewHolder(footer) { };
                }
                return adapter.onCreateViewHolder(parent, viewType);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The footer position is skipped, since it has nothing to bind.
                if (position < adapter.getItemCount()) {
                    adapter.onBindViewHolder(holder, position);
                }
            }
        };
        return wrapper;
    }
}
