/*
 * Supplies section headers for a sticky-header product list in which each product carries a head
 * index into the category list. getHeaderId returns that index, so products with the same index
 * share a header id, and bindHeaderViewHolder shows the name of the category at that index. The
 * products and categories lists are kept by reference and have to match the list being shown.
 */
package com.ixdelin.mobile.module.business.waimai;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.models.WaimaiProductCategory;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.widget.stickyheader.StickyHeaderAdapter;

import java.util.List;

public class WaimaiHeaderAdapter implements StickyHeaderAdapter {
    
    private Context context;
    private List<Product> products;
    private List<WaimaiProductCategory> categories;

    public WaimaiHeaderAdapter(Context context, List<Product> products, List<WaimaiProductCategory> categories) {
        this.context = context;
        this.products = products;
        this.categories = categories;
    }

    /**
     * For head indexes 0, 0, 1 the first two products share header id 0 and the third gets header
     * id 1.
     */
    @Override
    public long getHeaderId(int position) {
        return products.get(position).getHeadIndex();
    }

    /**
     * Inflates with the context given to the constructor rather than the parent's.
     */
    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.mbusiness_item_waimai_header, parent, false);

        final HeaderViewHolder viewHolder = new HeaderViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHeaderViewHolder((HeaderViewHolder) holder, position);
    }

    public void bindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // The header text is found through the product at this position, so every product in a
        // section yields the same category name.
        int index = products.get(position).getHeadIndex();
        // The head index must be a valid position in categories.
        holder.nameView.setText(categories.get(index).getName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return createHeaderViewHolder(parent);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.head_name);
        }
    }

}
