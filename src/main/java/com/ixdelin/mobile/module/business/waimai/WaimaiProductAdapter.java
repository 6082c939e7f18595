/*
 * Shows a waimai shop's products as rows with an image, title, price, sales count and a quick
 * add-to-cart button. bindItem shows the panic price while ProductHelper reports a panic sale
 * running, and otherwise the member price resolved from the product's price map. Tapping a row
 * opens the product detail screen; tapping the quick button fetches the full product through
 * BusinessApi and passes it to a new ProductPurchaseDialog. The fetching flag allows one fetch at
 * a time and, after a success, ignores further taps for one more second. The disabled flag, fixed
 * in the constructor, turns the quick button off on every row.
 */
package com.ixdelin.mobile.module.business.waimai;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.cart.ProductHelper;
import com.ixdelin.mobile.module.business.cart.ProductPurchaseDialog;
import com.ixdelin.mobile.module.business.models.WaimaiProductCategory;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.MemberPriceUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.common.models.Product;

import java.util.List;

public class WaimaiProductAdapter extends RecyclerView.Adapter {

    /**
     * Set from the parent in createHolder and used by binding, the click handlers and the fetch
     * callbacks.
     */
    private Context context;
    private List<Product> products;
    private List<WaimaiProductCategory> categories;
    private boolean disabled;
    private boolean fetching = false;

    public WaimaiProductAdapter(List<Product> products, List<WaimaiProductCategory> categories, boolean disabled) {
        this.products = products;
        this.categories = categories;
        this.disabled = disabled;
        // Stable ids come from getItemId, which uses each product's hashCode, so RecyclerView can
        // match rows to products across data changes.
        setHasStableIds(true);
    }

    private void fetchProduct(String productId) {
        // A tap while a fetch is running, or within a second after a successful one, is ignored;
        // on failure the error is shown and the flag clears at once so the user can tap again.
        if (!fetching) {
            fetching = true;
            BusinessApi.getInstance().getProduct(productId, new BusinessApi.ApiCallback<Product>() {
                @Override
                public void onSuccess(Product product) {
                    LogUtils.log("fetchProductData product : " + product);
                    new ProductPurchaseDialog(context)
                            .setProduct(product);
                    // The flag stays set for 1000 ms after the dialog is created, so a quick
                    // second tap cannot start another fetch.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetching = false;
                        }
                    }, 1000);
                }

                @Override
                public void onFail(Throwable e) {
                    LogUtils.showError(context, e);
                    fetching = false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public long getItemId(int position) {
        return products.get(position).hashCode();
    }

    public WaimaiProductViewHolder createHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        final View view = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_waimai_product, parent, false);
        return new WaimaiProductViewHolder(view);
    }

    public void bindItem(WaimaiProductViewHolder holder, int position) {
        final Product product = products.get(position);
        // The 80 by 80 image uses the default drawable both while loading and when the load fails.
        Picasso.with(context)
                .load(ImageUrlUtils.getResizedUrl(context, product.getCoverIcon(), 80, 80))
                .placeholder(R.drawable.def_item)
                .error(R.drawable.def_item)
                .into(holder.image);

        holder.titleView.setText(product.getTitle());
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtra("id",product.getId());
                context.startActivity(intent);
            }
        });

        if (ProductHelper.isPanicRunning(product)) {
            holder.limitBuyBadge.setVisibility(View.VISIBLE);
            holder.priceView.setText(String.format(context.getString(R.string.product_price), PriceUtils.formatPrice(product.getPanicPrice())));
        } else {
            holder.limitBuyBadge.setVisibility(View.GONE);
            holder.priceView.setText(String.format(context.getString(R.string.product_price), PriceUtils.formatPrice(MemberPriceUtils.getMemberPrice(context, product.getMemberPriceMap(), product.getPrice()))));
        }
        PriceUtils.applyPriceStyle(holder.priceView);
        // The sold figure is the base sale count plus the actual sale count, formatted through
        // formatPrice.
        holder.sellCountView.setText(String.format(context.getString(R.string.product_sell_count), PriceUtils.formatPrice(product.getBaseSaleCount() + product.getSaleCount())));
        holder.fastCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchProduct(product.getId());
            }
        });

        // ImageView.setAlpha(int) takes 0 to 255, so 125 is about half opacity; both branches set
        // the enabled state and the alpha so a recycled row keeps neither from its earlier
        // product.
        if (disabled) {
            holder.fastCartButton.setEnabled(false);
            holder.fastCartButton.setAlpha(125);
        } else {
            holder.fastCartButton.setEnabled(true);
            holder.fastCartButton.setAlpha(255);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((WaimaiProductViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class WaimaiProductViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView image;
        TextView titleView;
        TextView limitBuyBadge;
        TextView priceView;
        TextView sellCountView;
        ImageView fastCartButton;

        WaimaiProductViewHolder(View root) {
            super(root);
            this.root = root;
            image = (ImageView)root.findViewById(R.id.product_image);
            titleView = (TextView)root.findViewById(R.id.product_title);
            limitBuyBadge = (TextView)root.findViewById(R.id.limit_buy);
            priceView = (TextView)root.findViewById(R.id.product_price);
            sellCountView = (TextView)root.findViewById(R.id.product_sell_count);
            fastCartButton = (ImageView) root.findViewById(R.id.iv_fast_cart);
        }
    }
}
