/*
 * Shows reserve items in a RecyclerView followed by a footer that holds an area view. In search
 * mode it shows instead only an empty-result hint row and the same footer. Item rows are created
 * and bound by an internal ReserveAdapter using view type 10 or 11; rows of type -1 and 2 use this
 * file's FooterViewHolder. setHeaderVisible switches search mode, and setArea and clearArea set
 * the footer's view. None of these three calls notifyDataSetChanged, so the caller must refresh
 * the list afterwards.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.cart.ReserveAreaView;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.reverse.adapter2.ReserveAdapter;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.ArrayList;

public class ReserveListAdapter extends BaseProductAdapter {
    private ArrayList<ReserveItem> items;

    private boolean searchMode;
    private ReserveArea area;
    private View areaView;
    private ReserveAdapter itemAdapter;
    private Activity activity;

    public ReserveListAdapter(Activity activity, ArrayList list) {
        this.activity = activity;
        items = list;
        itemAdapter = new ReserveAdapter(activity, false);
    }

    // search mode shows only the empty hint and the area footer
    @Override
    public int getItemCount() {
        int count = 0;
        if (searchMode) {
            count = 2;
        } else {
            if (items == null) {
                count = 0;
            } else {
                count = items.size();
            }
            count += 1;
        }
        return count;
    }

    public ReserveAdapter.ReserveViewHolder createReserveViewHolder(ViewGroup parent, int viewType) {
        // The search head is also wrapped in FooterViewHolder so that binding can set its text
        // view.
        if (-1 == viewType) {
            View headView = LayoutInflater.from(activity).inflate(R.layout.mbusiness_activity_search_head, parent, false);
            return new FooterViewHolder(headView);
        } else if (2 == viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.mbusiness_activity_search_foot, parent, false);
            FooterViewHolder footerViewHolder = new FooterViewHolder(view);
            return footerViewHolder;
        } else {
            // Types 10 and 11 are passed through, so ReserveAdapter chooses between its plain and
            // tagged layouts.
            ReserveAdapter.ReserveViewHolder reserveViewHolder = itemAdapter.onCreateViewHolder(parent, viewType);
            return reserveViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (searchMode) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // In search mode, row 0 is the hint and row 1 is the footer.
            if (position == 0) {
                footerHolder.text.setText(activity.getString(R.string.activity_reserve_search_empty));
            } else {
                // Clearing first means a rebound footer holds just one copy of the area view. When
                // no area is set, the footer stays empty.
                footerHolder.footView.removeAllViews();
                if (areaView != null)
                    footerHolder.footView.addView(areaView);
            }
        } else {
            int viewType = getItemViewType(position);
            if (viewType == 2) {
                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                footerHolder.footView.removeAllViews();
                if (areaView != null)
                    footerHolder.footView.addView(areaView);
            } else {
                ReserveAdapter.ReserveViewHolder reserveHolder = (ReserveAdapter.ReserveViewHolder) holder;
                // Outside search mode there is no header row, so the row position is the item
                // index.
                itemAdapter.onBindViewHolder(reserveHolder, items.get(position));
            }
        }
    }

    @Override
    public void setLoadState(int state) {
    }

    @Override
    public void setHeaderVisible(boolean visible) {
        this.searchMode = visible;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items and search mode off, rows 0 to 2 give 10 or 11 and row 3 gives 2. With
        // search mode on, row 0 gives -1 and row 1 gives 2.
        if (searchMode && position == 0) {
            return -1;
        }
        if (isFooter(position)) {
            return 2;
        }
        // Items with a non-empty tag list get the tagged type 11.
        if (items.get(position).getTags() != null && !items.get(position).getTags().isEmpty()) {
            return 11;
        }
        return 10;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createReserveViewHolder(parent, viewType);
    }

    @Override
    public void setArea(Object area) {
        this.area = (ReserveArea) area;
        // The area view is inflated without a parent and filled once here, then reused by every
        // footer bind.
        areaView = LayoutInflater.from(activity).inflate(R.layout.mbusiness_item_reserve_area, null);
        new ReserveAreaView(activity).bind(areaView, this.area);
    }

    @Override
    public void clearArea() {
        // After this, the next footer bind leaves the footer empty.
        areaView = null;
    }

    @Override
    public boolean isHeader(int position) {
        // The only header is the search hint row.
        if (searchMode && position == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isFooter(int position) {
        // A null item list counts as empty, as in getItemCount, so the footer is then row 0.
        if ((searchMode && position == 1) || (!searchMode && position == (items == null ? 0 : items.size()))) {
            return true;
        }
        return false;
    }

    /**
     * Extends ReserveTagViewHolder so it fits the ReserveAdapter.ReserveViewHolder return type of
     * createReserveViewHolder.
     */
    public class FooterViewHolder extends ReserveAdapter.ReserveTagViewHolder {
        public TextView text;
        public LinearLayout footView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footView = (LinearLayout) itemView.findViewById(R.id.ll_foot_view);
            text = (TextView) itemView.findViewById(R.id.tv_text);
        }
    }
}
