/*
 * Lists a shop's product categories by title and opens the next screen when a title is tapped.
 * bindHolder looks up the category by position, and bindCategory sets its title and a click
 * listener that calls open. open uses getSecondCount to choose between the sub-category type
 * screen and the product list. shopId reaches only the product list screen, and it is null there
 * unless setShopId was called before the tap.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.activities.ShopTypeActivity;
import com.ixdelin.mobile.module.common.models.ProductType;

import java.util.List;

public class ShopCategoryAdapter extends RecyclerView.Adapter {

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.business_shop_category);
        }
    }

    private Context context;
    private List<ProductType> types;
    /**
     * Starts as null and is sent as the shop_id extra only on the product list path.
     */
    private String shopId;

    public ShopCategoryAdapter(Context context, List<ProductType> types) {
        this.context = context;
        this.types = types;
    }

    private void bindCategory(CategoryViewHolder holder, final ProductType productType) {
        holder.nameView.setText(productType.getTitle());
        // The listener is set on the name view rather than on the whole row view.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(productType);
            }
        });
    }

    /** Opens the category, as a tap on its row does. */
    public void open(ProductType productType) {
        // categories with sub-categories open the type screen, others list products directly
        if (productType.getSecondCount() > 0) {
            final Intent intent = new Intent(context, ShopTypeActivity.class);
            intent.putExtra("intent_key_mall_id", productType.getMallObjectId());
            // The type screen gets the category id as a string, while the product list path below
            // passes getId unconverted.
            intent.putExtra("intent_key_category_id", String.valueOf(productType.getId()));
            intent.putExtra("intent_key_category_name", productType.getTitle());
            context.startActivity(intent);
        } else {
            final Intent intent = new Intent(context, ProductsActivity.class);
            intent.putExtra("title", productType.getTitle());
            intent.putExtra("id", productType.getId());
            intent.putExtra("shop_id", shopId);
            // Sent together with shop_id to mark that the product list was opened from a shop.
            intent.putExtra("from_shop", true);
            context.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return types == null ? 0 : types.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_shop_category, parent, false);
        CategoryViewHolder holder = new CategoryViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CategoryViewHolder) holder, position);
    }

    public void bindHolder(CategoryViewHolder holder, int position) {
        ProductType productType = types.get(position);
        bindCategory(holder, productType);
    }

    public void setShopId(String shopId){
        this.shopId = shopId;
    }

    @Override
    public int getItemViewType(int position) {
        // A constant type lets any holder be recycled for any position.
        return 1;
    }
}
