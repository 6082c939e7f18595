/*
 * Shows products as grid cards with an image, title, price, sales count and a quick-cart button.
 * Tapping a card logs the open and starts ProductDetailActivity. The quick-cart button goes
 * through fetchProduct, which loads the full product and shows a ProductPurchaseDialog; the shared
 * loading flag lets only one such request run at a time. The context field is taken from the
 * parent in createProductViewHolder and is later used by binding and by fetchProduct, so it is
 * null until the first holder is created. buyDisabled dims and disables every quick-cart button.
 */
package com.ixdelin.mobile.module.business.adapter;

import com.squareup.picasso.Picasso;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.cart.ProductHelper;
import com.ixdelin.mobile.module.business.cart.ProductItemRenderer;
import com.ixdelin.mobile.module.business.cart.ProductPurchaseDialog;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.MemberPriceUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;

import java.util.List;

public class ProductGridAdapter extends RecyclerView.Adapter {
    private List<Product> products;
    private boolean buyDisabled;
    private Context context;
    /**
     * This flag is shared by all rows. It is true from the start of a request until one second
     * after success, or until a failure.
     */
    private boolean loading = false;


    public ProductGridAdapter(List<Product> products, boolean buyDisabled) {
        this.products = products;
        this.buyDisabled = buyDisabled;
        setHasStableIds(true);
    }

    // loads the product and opens the purchase dialog; further taps are ignored until a second after success
    private void fetchProduct(String productId) {
        if (!loading) {
            loading = true;
            BusinessApi.getInstance().getProduct(productId, new BusinessApi.ApiCallback<Product>() {
                @Override
                public void onSuccess(Product product) {
                    LogUtils.log("fetchProductData product : " + product);
                    new ProductPurchaseDialog(context).setProduct(product);
                    // new Handler() posts to the looper of the thread that runs onSuccess. The
                    // one-second delay keeps taps blocked while the dialog appears.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loading = false;
                        }
                    }, 1000);
                }

                @Override
                public void onFail(Throwable t) {
                    // On failure the error shows and the guard is cleared at once so the user can
                    // retry.
                    LogUtils.showError(context, t);
                    loading = false;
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
        // Ids come from Product.hashCode, so how stable and distinct they are depends on that
        // method.
        return products.get(position).hashCode();
    }

    public ProductViewHolder createProductViewHolder(ViewGroup parent, int viewType) {
        // This is the only place the context field is set.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_waimai_product, parent, false);
        ProductViewHolder viewHolder = new ProductViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProduct((ProductViewHolder) holder, position);
    }

    public void bindProduct(ProductViewHolder holder, int position) {
        final Product product = products.get(position);
        // The cover is requested resized to 80 by 80, with def_item shown while loading and on
        // error.
        Picasso.with(context)
                .load(ImageUrlUtils.getResizedUrl(context, product.getCoverIcon(), 80, 80))
                .placeholder(R.drawable.def_item)
                .error(R.drawable.def_item)
                .into(holder.image);

        holder.title.setText(product.getTitle());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductItemRenderer.logOpened(context, product);
                Intent intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtra("id", product.getId());
                context.startActivity(intent);
            }
        });

        // During a running panic sale, the limit tag and the panic price show. Otherwise the price
        // is the member price resolved from the product's member price map, falling back to its
        // base price, and the tag is hidden.
        if (ProductHelper.isPanicRunning(product)) {
            holder.limitBuy.setVisibility(View.VISIBLE);
            holder.price.setText(String.format(context.getString(R.string.product_price), PriceUtils.formatPrice(product.getPanicPrice())));
        } else {
            holder.limitBuy.setVisibility(View.GONE);
            holder.price.setText(String.format(context.getString(R.string.product_price), PriceUtils.formatPrice(MemberPriceUtils.getMemberPrice(context, product.getMemberPriceMap(), product.getPrice()))));
        }
        PriceUtils.applyPriceStyle(holder.price);
        // The shown count is the base sale count plus the real sale count: 100 and 23 give 123,
        // which is then passed through PriceUtils.formatPrice.
        holder.sellCount.setText(String.format(context.getString(R.string.product_sell_count), PriceUtils.formatPrice(product.getBaseSaleCount() + product.getSaleCount())));

        holder.fastCartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fetchProduct(product.getId());
            }
        });

        // Both branches set enabled and alpha because holders are recycled. An image alpha of 125
        // out of 255 is about half opaque.
        if (buyDisabled) {
            holder.fastCartButton.setEnabled(false);
            holder.fastCartButton.setAlpha(125);
        } else {
            holder.fastCartButton.setEnabled(true);
            holder.fastCartButton.setAlpha(255);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProductViewHolder(parent, viewType);
    }

    /**
     * The fields are package-private so that bindProduct can write to them directly.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView image;
        TextView title;
        TextView price;
        TextView limitBuy;
        TextView sellCount;
        ImageView fastCartButton;


        ProductViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.image = (ImageView) itemView.findViewById(R.id.product_image);
            this.title = (TextView) itemView.findViewById(R.id.product_title);
            this.limitBuy = (TextView) itemView.findViewById(R.id.limit_buy);
            this.price = (TextView) itemView.findViewById(R.id.product_price);
            this.sellCount = (TextView) itemView.findViewById(R.id.product_sell_count);
            this.fastCartButton = (ImageView) itemView.findViewById(R.id.iv_fast_cart);
        }
    }
}
