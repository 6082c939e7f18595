/*
 * Shows one recommendation area of products inside a view the caller supplies. bind stores the
 * view, its Context and the Area. It hides the view when the area has no products; otherwise it
 * sets up the header first and then the RecyclerView. The area's showType picks the layout
 * manager, the item spacing and, with fixed height on, a height worked out from rows in dp. The
 * recommendArea key picks the header style and whether the adapter is wrapped through
 * AdapterUtils. setFixedHeight only takes effect if called before bind, and setHeaderBackground
 * needs bind to have stored a view.
 */
package com.ixdelin.mobile.module.business.cart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapter.ProductListAdapter;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.common.util2.AdapterUtils;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.common.util2.RecommendAreaUtils;

public class AreaView {
    private Context context;
    private View view;
    private Area area;
    private RecyclerView recyclerView;
    /**
     * When true, setupRecyclerView sets the list height from calculateHeight instead of leaving it
     * to the layout; it is read only during bind.
     */
    private boolean fixedHeight;
    /**
     * Passed to ProductListAdapter.setCompact on every bind.
     */
    private boolean compact;
    /**
     * One decoration instance is kept so setupRecyclerView can remove it before adding it again;
     * without that, binding the same RecyclerView twice would stack the spacing.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    public AreaView(boolean compact) {
        this.compact = compact;
        // Reads the field area when layout runs, so it follows the Area stored by the latest bind.
        // showType 2 gets a 2px right and bottom gap; every other type gets only a 1px bottom
        // divider.
        itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 0;
                outRect.bottom = 1;
                outRect.top = 0;
                outRect.right = 0;
                if (area.getShowType() == 2) {
                    outRect.right = 2;
                    outRect.bottom = 2;
                }
            }
        };
    }

    /**
     * Focus is turned off so the list does not take focus when shown, and nested scrolling is off
     * so the list does not scroll on its own.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(itemDecoration);

        // showType 1 and 3 are vertical lists. showType 2 is a two-column grid, except for the
        // panic and group home areas, which scroll horizontally. Any other value sets no layout
        // manager here.
        switch (area.getShowType()) {
            case 1:
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                break;
            case 2:
                if ("home_area_panic".equals(area.getRecommendArea())
                        || "home_area_group".equals(area.getRecommendArea())) {
                    // 横向滑动
                    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                } else {
                    // 双列样式
                    recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
                }
                break;
            case 3:
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                break;
        }

        // For plain adapters this is the final height; the wrapped branch below replaces it with
        // the same value plus 40dp.
        if (fixedHeight) {
            recyclerView.getLayoutParams().height = calculateHeight();
        }

        ProductListAdapter adapter = new ProductListAdapter(context, area.getProducts(), area.getShowType());
        adapter.setCompact(compact);
        // Only these recommend areas have their adapter wrapped through AdapterUtils.wrap, and
        // with fixed height on they get 40dp more than calculateHeight gives.
        if ("group_detail".equals(area.getRecommendArea())
                || "order_over".equals(area.getRecommendArea())
                || "order_submit".equals(area.getRecommendArea())
                || "search_result".equals(area.getRecommendArea())
                || "home_bottom".equals(area.getRecommendArea())
                || "shop_cart".equals(area.getRecommendArea())) {
            recyclerView.setAdapter(AdapterUtils.wrap(context, adapter));
            if (fixedHeight) {
                recyclerView.getLayoutParams().height = calculateHeight() + PriceUtils.dpToPx(context, 40);
            }
        } else {
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * The title is the RecommendAreaUtils title for the area key, unless the area has a non-empty
     * alias, which wins.
     */
    private void setupHeader() {
        View headLayout = view.findViewById(R.id.head_layout);
        final TextView leftTitleText = (TextView) view.findViewById(R.id.left);
        View centerLayout = view.findViewById(R.id.middle_layout);
        final TextView centerTitleText = (TextView) view.findViewById(R.id.middle);
        final TextView rightTitleText = (TextView) view.findViewById(R.id.right);

        String title = RecommendAreaUtils.getTitle(context, area.getRecommendArea());
        if (!TextUtils.isEmpty(area.getAlias())) {
            title = area.getAlias();
        }
        // A switch on a String throws NullPointerException if getRecommendArea returns null. Keys
        // home_area_01 to 04 show a centred title with a "more" icon on the right. Panic and group
        // show a coloured left title with its own icon and an arrow. Anything else shows only a
        // centred title.
        switch (area.getRecommendArea()) {
            case "home_area_01":
            case "home_area_02":
            case "home_area_03":
            case "home_area_04":
                leftTitleText.setVisibility(View.GONE);
                centerLayout.setVisibility(View.VISIBLE);
                rightTitleText.setVisibility(View.VISIBLE);
                headLayout.setBackgroundResource(R.color.bg_main);
                centerTitleText.setText(title);
                rightTitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_home_more, 0);
                break;
            case "home_area_panic":
                leftTitleText.setVisibility(View.VISIBLE);
                centerLayout.setVisibility(View.GONE);
                rightTitleText.setVisibility(View.VISIBLE);
                headLayout.setBackgroundResource(R.color.white);
                leftTitleText.setText(title);
                leftTitleText.setTextColor(context.getResources().getColor(R.color.color_product_area_panic));
                leftTitleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_snap, 0, 0, 0);
                rightTitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow, 0);
                break;
            case "home_area_group":
                leftTitleText.setVisibility(View.VISIBLE);
                centerLayout.setVisibility(View.GONE);
                rightTitleText.setVisibility(View.VISIBLE);
                headLayout.setBackgroundResource(R.color.white);
                leftTitleText.setText(title);
                leftTitleText.setTextColor(context.getResources().getColor(R.color.color_product_area_group));
                leftTitleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_spell, 0, 0, 0);
                rightTitleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow, 0);
                break;
            default:
                if (leftTitleText != null) {
                    leftTitleText.setVisibility(View.GONE);
                }
                centerLayout.setVisibility(View.VISIBLE);
                rightTitleText.setVisibility(View.GONE);
                headLayout.setBackgroundResource(R.color.bg_main);
                centerTitleText.setText(title);
                break;
        }

        // title is reassigned above, so the anonymous listener needs this final copy to capture
        // it.
        final String finalTitle = title;
        // Opens ProductsActivity with the resolved title as the "title" extra; in the default case
        // the right view is GONE, so it cannot be tapped.
        rightTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductsActivity.class);
                intent.putExtra("title", finalTitle);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Estimates the list height in dp, then converts it to pixels. Type 3 uses 221dp per item and
     * type 1 uses 120dp per item. Type 2 uses a fixed 250dp for the horizontal panic and group
     * rows, otherwise 267dp per two-item row rounded up: 5 products give (5/2 + 1) * 267 = 801dp.
     * Other types give 0.
     */
    private int calculateHeight() {
        int height = 0;
        switch (area.getShowType()) {
            case 3:
                height = area.getProducts().size() * 221;
                break;
            case 1:
                height = area.getProducts().size() * 120;
                break;
            case 2:
                if ("home_area_panic".equals(area.getRecommendArea()) || "home_area_group".equals(area.getRecommendArea())) {
                    height = 250;
                } else {
                    if (area.getProducts().size() % 2 == 0) {
                        height = area.getProducts().size() / 2 * 267;
                    } else {
                        height = (area.getProducts().size() / 2 + 1) * 267;
                    }
                }
                break;
        }
        LogUtils.log("getViewHeight height : " + height);
        return PriceUtils.dpToPx(context, height);
    }

    /**
     * Returns this so it can be chained before bind.
     */
    public AreaView setFixedHeight(boolean fixed) {
        this.fixedHeight = fixed;
        return this;
    }

    /**
     * Uses the view stored by bind, so it must be called after bind.
     */
    public void setHeaderBackground(int res) {
        View headLayout = view.findViewById(R.id.head_layout);
        headLayout.setBackgroundResource(res);
    }

    /**
     * The context always comes from the bound view, so one AreaView can be bound again to
     * different views and areas.
     */
    public void bind(View view, Area area) {
        context = view.getContext();
        this.view = view;
        this.area = area;
        // A null or empty product list hides the whole view and skips header and list setup, so an
        // empty area shows nothing.
        if (this.area.getProducts() == null || this.area.getProducts().isEmpty()) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        setupHeader();
        setupRecyclerView();
    }
}
