/*
 * Shows the cart items with minus and add buttons, plus a last row with the total additional fee
 * when that total is above zero. The adapter is its own click listener: bindItem tags each button
 * with its product and onClick reads the tag back. Every accepted change writes the product to
 * CartStorage, swaps it into the list, tells the CartChangeListener and rebinds all rows. Counts
 * move in steps of the product's add number from its minimum buy number; adding checks upper
 * limits in updateCount, and stepping below the minimum deletes the item from storage and from the
 * list.
 */
package com.ixdelin.mobile.module.business.waimai;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.cart.CartStorage;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;

import java.util.ArrayList;

public class WaimaiCartAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    /**
     * Kept by reference, so removals in onClick also change the caller's list.
     */
    private ArrayList<ProductData> products;
    private CartChangeListener listener;

    public WaimaiCartAdapter(Context context, ArrayList<ProductData> products) {
        this.products = products;
        this.context = context;
    }

    /**
     * Replaces every entry equal to the given product, not just the first, with equality decided
     * by ProductData.equals.
     */
    private void replaceProduct(ProductData product) {
        for (int i = 0; i < products.size(); i++) {
            ProductData item = products.get(i);
            if (item.equals(product)) {
                products.set(i, product);
            }
        }
    }

    /**
     * Accepts a count only if it is at least the minimum and a whole number of steps above it.
     * With minimum 2 and step 3, counts 2, 5 and 8 pass, while 6 fails because (6 - 2) % 3 is 1
     * and shows the minimum and step toast. A minimum or step below 1 counts as 1, which also
     * keeps the modulo from dividing by zero.
     */
    private void updateCount(ProductData product, int newCount) {
        int minItemCount = product.getMinBuyNumber();
        int addItemCount = product.getAddNumber();
        if (minItemCount < 1) {
            minItemCount = 1;
        }
        if (addItemCount < 1) {
            addItemCount = 1;
        }

        if (newCount >= minItemCount && (newCount - minItemCount) % addItemCount == 0) {
            // The limits are checked in order and the first that fails shows its toast and leaves
            // the count as it was: the 9999 ceiling, then stock when stock control is 1, then the
            // purchase limit when limit buy is on and the limit is positive.
            if (newCount > 9999) {
                final String format = context.getString(R.string.limit_buy_max);
                final String message = PriceUtils.formatUnitText(context, format, product.getUnit());
                LogUtils.showToast(context, message);
                return;
            }

            if (product.getStockControl() == 1 && newCount > product.getStock()) {
                LogUtils.showToastRes(context, R.string.activity_cart_no_more);
                return;
            }

            if (product.isLimitBuy() && product.getLimitBuyNumber() > 0 && newCount > product.getLimitBuyNumber()) {
                final String format = context.getString(R.string.toast_limit_buy);
                final String limitText = String.format(format, product.getLimitBuyNumber());
                final String message = PriceUtils.formatUnitText(context, limitText, product.getUnit());
                LogUtils.showToast(context, message);
                return;
            }

            // The product is changed in place, saved, then put back into the list before the
            // listener and the rebind see it.
            product.setCount(newCount);
            CartStorage.getInstance(context).updateItem(product);
            replaceProduct(product);

            if (listener != null) {
                listener.onCartChanged();
            }
            notifyDataSetChanged();
        } else {
            final String format = context.getString(R.string.product_mini_buy_toast);
            final String message = String.format(format, minItemCount, addItemCount);
            LogUtils.showToast(context, message);
        }
    }

    // One extra row shows the additional fee total when there is any
    @Override
    public int getItemCount() {
        // Same sum as the fee row in bindItem: fees 2 and 0 with counts 3 and 5 give 6, so the
        // count is the number of products plus one.
        long totalPrice = 0;
        for (ProductData product : products) {
            totalPrice += product.getAdditionalFee() * product.getCount();
        }

        return products.size() + (totalPrice > 0 ? 1 : 0);
    }

    public CartItemViewHolder createHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.mbusiness_item_waimai_cart, parent, false);
        final CartItemViewHolder viewHolder = new CartItemViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CartItemViewHolder) holder, position);
    }

    public void setListener(CartChangeListener listener) {
        this.listener = listener;
    }

    public void bindItem(CartItemViewHolder holder, int position) {
        // The position just past the last product is the fee row, which shows the summed fee and
        // hides the count controls and the attribute line.
        if (position == products.size()) {
            holder.titleView.setText(context.getString(R.string.business_addition_fee_txt));
            long totalPrice = 0;
            for (ProductData product : products) {
                totalPrice += product.getAdditionalFee() * product.getCount();
            }
            holder.priceView.setText(String.format(context.getString(R.string.product_price), PriceUtils.formatPrice(totalPrice)));
            PriceUtils.applyPriceStyle(holder.priceView);
            holder.minusButton.setVisibility(View.INVISIBLE);
            holder.countView.setVisibility(View.INVISIBLE);
            holder.addButton.setVisibility(View.INVISIBLE);
            holder.attrView.setVisibility(View.GONE);
        } else {
            ProductData product = products.get(position);
            holder.titleView.setText(product.getTitle());
            if (TextUtils.isEmpty(product.getAttrContent())) {
                holder.attrView.setVisibility(View.GONE);
            } else {
                holder.attrView.setVisibility(View.VISIBLE);
                holder.attrView.setText(product.getAttrContent());
            }
            holder.priceView.setText(String.format(context.getString(R.string.product_price), PriceUtils.formatPrice(product.getPrice())));
            PriceUtils.applyPriceStyle(holder.priceView);
            holder.minusButton.setVisibility(View.VISIBLE);
            holder.countView.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.VISIBLE);
            holder.countView.setText(String.valueOf(product.getCount()));
            // Tagging both buttons with the product lets the single onClick find the item to
            // change without knowing the row position.
            holder.minusButton.setTag(product);
            holder.addButton.setTag(product);
            holder.minusButton.setOnClickListener(this);
            holder.addButton.setOnClickListener(this);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onClick(View v) {
        final ProductData product = (ProductData)v.getTag();
        // Minus lowers the count by one step, or removes the item when that drops below the
        // minimum. With minimum 2 and step 3, a count of 5 becomes 2, and a count of 2 gives -1
        // and is removed. Only products whose isValid is true respond.
        if (v.getId() == R.id.minus_btn) {
            int minItemCount = product.getMinBuyNumber();
            int addItemCount = product.getAddNumber();
            if (minItemCount < 1) {
                minItemCount = 1;
            }
            if (addItemCount < 1) {
                addItemCount = 1;
            }
            if (product.isValid()) {
                int newCount = product.getCount() - addItemCount;
                if (newCount < minItemCount) {
                    CartStorage.getInstance(context).removeItem(product);
                    products.remove(product);
                } else {
                    product.setCount(newCount);
                    CartStorage.getInstance(context).updateItem(product);
                    replaceProduct(product);
                }

                if (listener != null) {
                    listener.onCartChanged();
                }
                notifyDataSetChanged();
            }
        } else if (v.getId() == R.id.add_btn) {
            if (product.isValid()) {
                int addItemCount = product.getAddNumber();
                if (addItemCount < 1) {
                    addItemCount = 1;
                }
                // Add computes the count plus one step and leaves every check to updateCount;
                // minus skips updateCount because it only lowers the count.
                int newCount = product.getCount() + addItemCount;
                updateCount(product, newCount);
            }
        }
    }

    public static class CartItemViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView titleView;
        TextView attrView;
        TextView priceView;
        TextView countView;
        ImageButton minusButton;
        ImageButton addButton;

        public CartItemViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            titleView = (TextView) itemView.findViewById(R.id.product_title);
            attrView = (TextView) itemView.findViewById(R.id.product_attr);
            priceView = (TextView) itemView.findViewById(R.id.product_price);
            countView = (TextView) itemView.findViewById(R.id.product_count);
            minusButton = (ImageButton) itemView.findViewById(R.id.minus_btn);
            addButton = (ImageButton) itemView.findViewById(R.id.add_btn);
        }
    }

    /**
     * Called after each accepted count change or removal, before the rows are rebound.
     */
    public interface CartChangeListener {
        void onCartChanged();
    }
}
