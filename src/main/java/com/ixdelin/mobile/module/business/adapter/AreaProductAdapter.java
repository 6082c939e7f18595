/*
 * Supplies a RecyclerView with product rows followed by one footer row that hosts an inflated area
 * view, or, while the header is on, with only a header row and that footer. getItemViewType
 * chooses among four types from the header flag, the list size and loadState: -1 header, 0 small
 * single-column row, 1 two-column row and 2 footer. createHolder inflates a layout for each type,
 * and bindHolder either fills the footer's container with the area view or passes the product to
 * the shared ProductItemRenderer. setArea must run before the footer binds for the area to appear,
 * and after clearArea the next footer bind leaves the container empty.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.cart.AreaView;
import com.ixdelin.mobile.module.business.cart.ProductItemRenderer;
import com.ixdelin.mobile.module.business.cart.ProductPurchaseDialog;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.common.models.Product;

import java.util.ArrayList;

public class AreaProductAdapter extends BaseProductAdapter {

    private Context context;
    private boolean hasHeader;
    /**
     * Kept as the reference passed in; getItemCount and isFooter treat null as an empty list.
     */
    private ArrayList<Product> products;
    /**
     * Inflated by setArea and shared by every footer bind: each bind empties the holder's
     * container and then re-adds this one view.
     */
    private View areaView;
    private Area area;
    private ProductItemRenderer productBinder;
    private boolean showPrice;

    /**
     * Zero keeps product rows on the small single-column type 0, and any other value switches them
     * to the two-column type 1.
     */
    private int loadState;

    private int imageSize;

    /**
     * One holder class serves every row type, but container is only touched when a footer row is
     * bound.
     */
    public class FootViewHolder extends ProductItemRenderer.ProductViewHolder {

        public LinearLayout container;

        public FootViewHolder(View view) {
            super(view);

            container = (LinearLayout) view.findViewById(R.id.ll_foot_view);
        }
    }

    /**
     * The raw ArrayList is stored unchecked as the product list. The renderer is built once, with
     * this adapter and the isMallDetailShown flag for argument 3, and is reused for every row.
     */
    public AreaProductAdapter(Context context, ArrayList products, boolean showPrice) {
        this.context = context;
        this.products = products;
        this.showPrice = showPrice;
        productBinder = new ProductItemRenderer(this.context,this, ProductPurchaseDialog.isMallDetailShown(this.context, 3));
    }

    @Override
    public int getItemCount() {
        // With the header on, the count is fixed at two (header plus footer) whatever the list
        // holds; otherwise one footer row follows the products, so 5 products give 6 rows.
        if (hasHeader)
            return 2;
        else if (products == null)
            return 1;
        else
            return products.size() + 1;

    }

    public FootViewHolder createHolder(ViewGroup parent, int viewType) {
        FootViewHolder holder = null;

        // viewType comes from getItemViewType; any other value would leave holder null.
        switch (viewType) {
            case -1:
                imageSize = -1;
                // The image size on the shared renderer is changed at view creation; product rows
                // set theirs again when bound.
                productBinder.setImageSize(-1);
                View headView = LayoutInflater.from(context).inflate(R.layout.mbusiness_activity_search_head,
                        parent, false);
                holder = new FootViewHolder(headView);
                break;
            case 0:
                imageSize = 100;
                productBinder.setImageSize(100);
                View smallOne = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_product_small_one,
                        parent, false);
                holder = new FootViewHolder(smallOne);
                break;
            case 1:
                imageSize = 160;
                productBinder.setImageSize(imageSize);
                View two = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_product_two,
                        parent, false);
                holder = new FootViewHolder(two);
                break;
            // The footer layout provides the ll_foot_view container that bindHolder fills with the
            // area view.
            case 2:
                View footView = LayoutInflater.from(context).inflate(R.layout.mbusiness_activity_search_foot,
                        parent, false);
                holder = new FootViewHolder(footView);
                break;
        }
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FootViewHolder) holder, position);
    }

    public void bindHolder(FootViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        if (hasHeader) {
            // with a header only the footer row carries the area view
            if (position != 0) {
                holder.container.removeAllViews();
                if (areaView != null)
                    holder.container.addView(areaView);
            }
        } else if (viewType == 2) {
            holder.container.removeAllViews();
            if (areaView != null) {
                holder.container.addView(areaView);
            }
        } else {
            // Positions reaching this branch are below products.size(), because the footer
            // position was routed to the branch above, so the position indexes the list directly.
            Product product = products.get(position);
            productBinder.setImageSize(viewType == 0 ? 100 : 160);
            productBinder.bindItem(holder, product, showPrice);
        }
    }

    @Override
    public void setHeaderVisible(boolean visible) {
        hasHeader = visible;
    }

    @Override
    public boolean isHeader(int position) {
        return hasHeader && (position == 0);
    }

    @Override
    public boolean isFooter(int position) {
        // Without a header, the footer sits at products.size(); a null list counts as empty.
        return (hasHeader && (position == 1)) || (!hasHeader && (position == (products == null ? 0 : products.size())));
    }

    @Override
    public void setLoadState(int state) {
        loadState = state;
    }

    @Override
    public void setArea(Object area) {
        this.area = (Area) area;
        // Inflated with no parent so it can be attached to whichever footer container binds next;
        // each call replaces the previous area view, and AreaView gets the isMallDetailShown flag
        // for argument 5.
        areaView = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_product_area, null);
        AreaView areaBinder = new AreaView(ProductPurchaseDialog.isMallDetailShown(context, 5));
        areaBinder.bind(areaView, this.area);
    }

    @Override
    public void clearArea() {
        this.areaView = null;
    }

    @Override
    public int getItemViewType(int position) {
        // This check comes first because isFooter(0) is false while the header is on, so position
        // 0 would otherwise fall through to a product type.
        if (hasHeader && (position == 0)) {
            return -1;
        }
        if (isFooter(position))
            return 2;
        else {
            // For example, with no header and 4 products, position 4 is the footer (type 2), and
            // positions 0 to 3 give type 0 when loadState is 0 or type 1 for any other loadState.
            return loadState == 0 ? 0 : 1;
        }
    }
}
