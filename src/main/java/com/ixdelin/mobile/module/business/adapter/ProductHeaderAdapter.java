/*
 * Supplies sticky section headers for a product list by mapping each product position to a header
 * through the product's head index. That index serves both as the header id and as the position in
 * the category list whose name the header shows, so the two lists must stay aligned. Header views
 * are inflated from a simple layout and wrapped in a holder that caches the name view.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.widget.stickyheader.StickyHeaderAdapter;

import java.util.List;

public class ProductHeaderAdapter implements StickyHeaderAdapter {

    private Context context;

    private List<Product> products;

    private List<SecondCategory> secondCategories;

    /**
     * Both lists are kept by reference; each head index in products must be a valid position in
     * secondCategories.
     */
    public ProductHeaderAdapter(Context context, List<Product> products, List<SecondCategory> secondCategories) {
        this.context = context;
        this.products = products;
        this.secondCategories = secondCategories;
    }

    /*
    Inflates the header view and wraps it in a new HeaderViewHolder.
    */
    public ProductHeaderAdapter.HeaderViewHolder createViewHolder(ViewGroup parent) {
        final View itemView = LayoutInflater.from(context).inflate(
                R.layout.mbusiness_item_simple_header, parent, false);
        return new ProductHeaderAdapter.HeaderViewHolder(itemView);
    }

    /*
    Return the header id for the position: the category index of the product there.
     */
    @Override
    public long getHeaderId(int position) {
        // Products with equal head indexes get the same header id.
        return products.get(position).getHeadIndex();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        bindHeader((ProductHeaderAdapter.HeaderViewHolder) viewHolder, pos);
    }

    public void bindHeader(ProductHeaderAdapter.HeaderViewHolder viewHolder, int pos) {
        // Looks up the category by the product's head index; an index outside secondCategories
        // makes List.get throw IndexOutOfBoundsException.
        viewHolder.nameView.setText(secondCategories.get(products.get(pos).getHeadIndex()).getName());
    }


    /**
     * Keeps a reference to the header's name view.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.head_name);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Delegates to createViewHolder, so every header is a HeaderViewHolder, which
        // onBindViewHolder relies on when it casts.
        return createViewHolder(parent);
    }

}
