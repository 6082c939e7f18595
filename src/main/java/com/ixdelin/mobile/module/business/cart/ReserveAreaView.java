/*
 * Fills a reused root view with one ReserveArea. bind stores the view and area, picks which item
 * list from the area's result to show, and hides the root when there is none; otherwise it sets
 * the header title and builds the recycler list. The instance keeps the last bound view, area and
 * items, so hideHeader and setHeaderBackground must come after bind. getRecyclerView stays null
 * until a bind has found items.
 */
package com.ixdelin.mobile.module.business.cart;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.common.util2.AdapterUtils;
import com.ixdelin.mobile.module.reverse.adapter2.ReserveAdapter;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.List;

public class ReserveAreaView {

    private Activity activity;
    private View rootView;
    private ReserveArea reserveArea;
    private List<ReserveItem> items;
    /**
     * Built once in the constructor so the same instance can be removed and added again on every
     * bind.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    private RecyclerView recyclerView;

    public ReserveAreaView(Activity activity) {
        this.activity = activity;
        itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 0;
                // Leaves a 1-pixel gap under each item and none on the other sides.
                outRect.bottom = 1;
                outRect.top = 0;
                outRect.right = 0;
            }
        };
    }

    private void setupRecyclerView() {
        // Reads the items and reserveArea set by bind; bind calls this only after it has found a
        // non-empty list.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // With nested scrolling off, the list scrolls together with its enclosing container.
        recyclerView.setNestedScrollingEnabled(false);
        // Removed first, so binding the same view again does not add it twice.
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(itemDecoration);
        // Every bind creates a new layout manager and adapter over the current items.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        ReserveAdapter adapter = new ReserveAdapter(items, activity, false);
        // These four area names get the list wrapped by AdapterUtils; every other area uses the
        // plain adapter.
        if ("homePageBottom".equals(reserveArea.getName())
                || "searchPageBottom".equals(reserveArea.getName())
                || "boutique".equals(reserveArea.getName())
                || "newArea".equals(reserveArea.getName())) {
            recyclerView.setAdapter(AdapterUtils.wrap(activity, adapter));
        } else {
            recyclerView.setAdapter(adapter);
        }
    }

    private void setupHeader() {
        View headLayout = rootView.findViewById(R.id.head_layout);
        View middleLayout = rootView.findViewById(R.id.middle_layout);
        TextView middle = (TextView) rootView.findViewById(R.id.middle);
        TextView right = (TextView) rootView.findViewById(R.id.right);
        // The alias wins when it is non-empty; an alias of null or "" falls back to the default
        // name.
        String title = TextUtils.isEmpty(reserveArea.getAlias()) ?
                reserveArea.getDefaultName() : reserveArea.getAlias();
        middleLayout.setVisibility(View.VISIBLE);
        // The header always shows the middle title and hides the right-hand text, and its
        // background is reset to bg_main.
        right.setVisibility(View.GONE);
        headLayout.setBackgroundResource(R.drawable.bg_main);
        middle.setText(title);
    }

    public void hideHeader() {
        // Needs a prior bind; rootView is null before that.
        rootView.findViewById(R.id.head_layout).setVisibility(View.GONE);
    }

    public void setHeaderBackground(int resId) {
        rootView.findViewById(R.id.head_layout).setBackgroundResource(resId);
    }

    public void bind(View rootView, ReserveArea reserveArea) {
        this.rootView = rootView;
        this.reserveArea = reserveArea;
        // A null area or a null result hides the whole root view.
        if (reserveArea != null && reserveArea.getResult() != null) {
            // Checked in a fixed order: search-page bottom, home-page bottom, new area, then the
            // generic list. The first non-null list is used even when it is empty, so an empty
            // search list hides the view even if another list has items.
            if (reserveArea.getResult().getSearchPageBottomResults() != null) {
                items = reserveArea.getResult().getSearchPageBottomResults();
            } else if (reserveArea.getResult().getHomePageBottomResults() != null) {
                items = reserveArea.getResult().getHomePageBottomResults();
            } else if (reserveArea.getResult().getNewAreaResults() != null) {
                items = reserveArea.getResult().getNewAreaResults();
            } else {
                items = reserveArea.getResult().getReserveItems();
            }
            // Only a non-empty list shows the view and builds the header and list.
            if (items != null && !items.isEmpty()) {
                rootView.setVisibility(View.VISIBLE);
                setupHeader();
                setupRecyclerView();
            } else {
                rootView.setVisibility(View.GONE);
            }
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    public RecyclerView getRecyclerView() {
        // Null until some bind has shown items; after a later bind that hides the view it still
        // returns the earlier list.
        return recyclerView;
    }

}
