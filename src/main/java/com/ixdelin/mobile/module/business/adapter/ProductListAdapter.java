/*
 * Lists products in one of three layouts chosen by listType at construction: 3 gives the big
 * single-column item with wide pictures enabled on the renderer, 1 the small single-column item,
 * and any other value the two-column item. A single ProductItemRenderer built with this adapter
 * has its image size set when holders are created and then fills each row in bindHolder.
 * setCompact switches its fast-cart flag between two isMallDetailShown lookups. Every position
 * reports view type 1, so the layout depends on listType alone.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.cart.ProductItemRenderer;
import com.ixdelin.mobile.module.business.cart.ProductPurchaseDialog;
import com.ixdelin.mobile.module.common.models.Product;

import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Product> products;
    private int listType;
    private ProductItemRenderer productBinder;

    public class ProductViewHolder extends ProductItemRenderer.ProductViewHolder {

        public ProductViewHolder(View view) {
            super(view);
        }
    }


    public ProductListAdapter(Context context, List<Product> products, int listType) {
        this.context = context;
        this.products = products;
        this.listType = listType;
        // The renderer starts with the isMallDetailShown flag for argument 5, the same lookup that
        // setCompact(true) uses.
        productBinder = new ProductItemRenderer(this.context, this, ProductPurchaseDialog.isMallDetailShown(this.context, 5));
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ProductViewHolder createHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        if (listType == 3) {
            view = inflater.inflate(R.layout.mbusiness_item_product_big_one, parent, false);
            // These settings live on the one shared renderer and bindHolder does not change them,
            // so they hold for every row.
            productBinder.setImageSize(-1);
            productBinder.setWidePicEnabled(true);
        } else if (listType == 1) {
            view = inflater.inflate(R.layout.mbusiness_item_product_small_one, parent, false);
            productBinder.setImageSize(100);
        } else {
            view = inflater.inflate(R.layout.mbusiness_item_product_two, parent, false);
            productBinder.setImageSize(160);
        }
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ProductViewHolder) holder, position);
    }

    public void bindHolder(ProductViewHolder holder, int position) {
        // There is no null check: getItemCount returns 0 for a null list, so no position is
        // requested for binding.
        Product product = products.get(position);
        // This call passes no from-search flag (so it is false), unlike the area adapter.
        productBinder.bindItem(holder, product);
    }

    public void setCompact(boolean compact){
        // Passing true reads isMallDetailShown with argument 5 and passing false reads it with 6;
        // the result replaces the renderer's fast-cart setting.
        boolean fastCartEnabled = compact ? ProductPurchaseDialog.isMallDetailShown(this.context, 5) : ProductPurchaseDialog.isMallDetailShown(this.context, 6) ;
        productBinder.setFastCartEnabled(fastCartEnabled);
    }

    @Override
    public int getItemViewType(int position) {
        // A constant type lets a holder from any position be recycled for any other.
        return 1;
    }
}
