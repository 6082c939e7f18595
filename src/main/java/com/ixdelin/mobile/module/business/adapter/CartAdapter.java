/*
 * Displays the cart as a RecyclerView with one row per mall and an optional last row for a hot
 * area. The product list is grouped by mall id into MallGroup entries, and each product inside a
 * mall row is inflated as its own child view. Checkbox toggles, the plus and minus buttons and
 * typed counts each change the shared ProductData, persist it through CartStorage, notify the
 * CartChangeListener and rebind everything with notifyDataSetChanged. refresh must be called after
 * products are added or removed, because the grouping is only recomputed there and in the
 * constructor.
 */
package com.ixdelin.mobile.module.business.adapter;

import com.squareup.picasso.Picasso;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.cart.AreaView;
import com.ixdelin.mobile.module.business.cart.CartStorage;
import com.ixdelin.mobile.module.business.cart.ProductPurchaseDialog;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.util2.DialogHelper;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;

import java.util.ArrayList;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.MallViewHolder> implements View.OnClickListener {

    private Context context;
    /**
     * The caller's list, used as given: count and checked changes write back into it through
     * replaceProduct.
     */
    private ArrayList<ProductData> products;
    /**
     * Derived from products by rebuildGroups; each group holds the same ProductData objects as the
     * flat list.
     */
    private ArrayList<MallGroup> groups;
    private CartChangeListener listener;
    private ProductLongClickListener longClickListener;
    /**
     * When non-null, one extra row of view type 2 is appended after the mall rows.
     */
    private Area area;
    /**
     * Created lazily on the first bind of the area row and reused for every later bind.
     */
    private AreaView areaView;
    /**
     * Tinted copy of the selected icon, shared by every checked mall and product checkbox.
     */
    private Drawable checkedDrawable;

    public CartAdapter(Context context, ArrayList<ProductData> list, CartChangeListener listener) {
        this.context = context;
        this.products = list;
        // products must already be assigned here, since rebuildGroups iterates it.
        rebuildGroups();
        this.listener = listener;

        checkedDrawable = this.context.getResources().getDrawable(R.mipmap.ic_pay_selected);
        // mutate gives this drawable its own state, so the colour filter below does not tint other
        // uses of the same resource.
        checkedDrawable.mutate();
        checkedDrawable.setColorFilter(this.context.getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
    }

    public void setLongClickListener(ProductLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setArea(Area area){
        this.area=area;
    }

    /**
     * One holder class serves both row types; fields whose ids are absent from the inflated layout
     * are left null by findViewById, so bindHolder only touches the fields of the matching type.
     */
    public static class MallViewHolder extends RecyclerView.ViewHolder{
        View itemView;
        CheckBox checkBox;
        TextView titleView;
        LinearLayout productContainer;
        Button payButton;
        View emptyView;
        View hotArea;

        View additionFeeArea;
        TextView additionFeeName;
        TextView additionFeePrice;

        public MallViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            checkBox = (CheckBox) itemView.findViewById(R.id.mall_checkbox);
            titleView = (TextView) itemView.findViewById(R.id.mall_title);
            productContainer = (LinearLayout) itemView.findViewById(R.id.product_container);
            payButton = (Button) itemView.findViewById(R.id.pay_btn);
            emptyView = itemView.findViewById(R.id.empty_layout);
            hotArea = itemView.findViewById(R.id.hot_area);

            additionFeeArea = itemView.findViewById(R.id.addition_fee_area);
            additionFeeName = (TextView) itemView.findViewById(R.id.addition_fee_name);
            additionFeePrice = (TextView) itemView.findViewById(R.id.addition_fee_price);
        }
    }

    /**
     * One mall row: products keep the order they have in the flat list, and mallTitle comes from
     * the first product seen for that mall.
     */
    public static class MallGroup {
        public String mallId;
        public String mallTitle;
        public boolean checked;
        public ArrayList<ProductData> products;
    }

    public interface ProductLongClickListener {
        public void onProductLongClick(ProductData data);
    }

    /**
     * Linear scan comparing mall ids with equals; returns null when there are no groups yet or
     * none matches.
     */
    private MallGroup findGroup(String mallId) {
        if (groups == null || groups.isEmpty()) return null;
        for (MallGroup group : groups) {
            if (group.mallId.equals(mallId))
                return group;
        }
        return null;
    }

    public interface CartChangeListener {
        public void onCartChanged();
    }

    /**
     * Validates a requested count and, only if every rule passes, stores it, persists it, updates
     * the flat list, notifies the listener and rebinds; otherwise a toast explains the rejection
     * and the data is untouched.
     */
    private void changeCount(final ProductData data, int count) {
        int minBuyNumber = data.getMinBuyNumber();
        int addNumber = data.getAddNumber();

        // Values below 1 are treated as 1, which also keeps the modulo below from dividing by
        // zero.
        if (minBuyNumber < 1)
            minBuyNumber = 1;
        if (addNumber < 1)
            addNumber = 1;

        // Count must be minBuyNumber plus a multiple of addNumber. With minimum 3 and step 2, 7
        // passes since (7 - 3) % 2 is 0, while 6 fails since (6 - 3) % 2 is 1.
        if (count < minBuyNumber || ((count - minBuyNumber) % addNumber != 0)) {
            LogUtils.showToast(context, String.format(context.getString(R.string.product_mini_buy_toast), minBuyNumber, addNumber));
            return;
        }

        // The remaining rules are checked in order (hard cap of 9999, then stock, then purchase
        // limit), and only the first one broken shows its toast.
        if (count > 9999) {
            String toast = context.getString(R.string.limit_buy_max);
            toast = PriceUtils.formatUnitText(context, toast, data.getUnit());
            LogUtils.showToast(context, toast);
        } else if (data.getStockControl() == 1 && count > data.getStock()) {
            LogUtils.showToastRes(context, R.string.activity_cart_no_more);
        } else if (data.isLimitBuy() && data.getLimitBuyNumber() > 0 && count > data.getLimitBuyNumber()) {
            String toast = String.format(context.getString(R.string.toast_limit_buy), data.getLimitBuyNumber());
            toast = PriceUtils.formatUnitText(context, toast, data.getUnit());
            LogUtils.showToast(context, toast);
        } else {
            data.setCount(count);
            CartStorage.getInstance(context).updateItem(data);
            replaceProduct(data);
            if (listener != null)
                listener.onCartChanged();
            notifyDataSetChanged();
        }
    }

    /**
     * Every element equal to data, by ProductData.equals, is replaced with data.
     */
    private void replaceProduct(ProductData data) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).equals(data))
                products.set(i, data);
        }
    }

    /**
     * Groups are ordered by the first appearance of each mall id in products.
     */
    private void rebuildGroups() {
        if (groups == null)
            groups = new ArrayList<>();
        groups.clear();

        for (final ProductData productData : products) {
            //分组
            MallGroup group = findGroup(productData.getMallId());
            if (group == null) {
                group = new MallGroup();
                group.mallId = productData.getMallId();
                group.mallTitle = productData.getMallTitle();
                group.checked = false;
                group.products = new ArrayList<>();
                groups.add(group);
            }
            group.products.add(productData);
        }
    }

    @Override
    public int getItemCount() {
        // With three malls and an area set this returns 4, and position 3 becomes the area row.
        return area != null ? groups.size() + 1 : groups.size();
    }

    public MallViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // View type 1 is a mall row; any other type gets the hot-area layout.
        View v = viewType == 1 ?
                inflater.inflate(R.layout.mbusiness_item_product_cart_mall, parent, false) :
                inflater.inflate(R.layout.mbusiness_item_cart_hot_area, parent, false);
        return new MallViewHolder(v);
    }

    public void bindHolder(final MallViewHolder holder, int position) {

        // Mall rows occupy positions 0 to groups.size() - 1, so position indexes groups directly.
        if (getItemViewType(position) == 1) {

            final MallGroup group = groups.get(position);
            holder.titleView.setText(group.mallTitle);

            //检查是否全选
            int checkedCount = 0;
            // Sums additional fee times count over checked products only; e.g. two checked items
            // with fees 50 × 2 and 30 × 1 give 130.
            long fee = 0;
            for (ProductData p : group.products) {
                if (p.isChecked()) {
                    checkedCount++;
                    fee += p.getAdditionalFee() * p.getCount();
                }
            }
            boolean allChecked = (checkedCount == group.products.size());
            // Captured when the row is bound; each toggle calls notifyDataSetChanged, which
            // rebinds the row and refreshes it.
            final boolean noneChecked = checkedCount == 0;
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (noneChecked) {
                        LogUtils.showToastRes(context, R.string.bbc_cart_adapter_no_check);
                    } else {
                        NormalCartAdapter.checkout(context, group.mallId, null, group.products);
                    }
                }
            });

            // The old listener is cleared first so the programmatic setChecked below cannot fire a
            // listener from an earlier binding and write to storage.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(allChecked);
            if (allChecked) {
                holder.checkBox.setButtonDrawable(checkedDrawable);
            } else {
                holder.checkBox.setButtonDrawable(R.mipmap.ic_pay_normal);
            }
            // Toggling the mall box applies the new state to every product in the group,
            // persisting each one, then rebinds so the child checkboxes follow.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        holder.checkBox.setButtonDrawable(checkedDrawable);
                    } else {
                        holder.checkBox.setButtonDrawable(R.mipmap.ic_pay_normal);
                    }
                    //更新全部子商品的checked状态
                    for (ProductData productData : group.products) {
                        productData.setChecked(isChecked);
                        CartStorage.getInstance(context).updateItem(productData);
                        replaceProduct(productData);
                    }
                    notifyDataSetChanged();
                    if (listener != null)
                        listener.onCartChanged();
                }
            });
            // Tapping anywhere on the mall row opens that mall's shop, passing its id.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到商店页面
                    Intent intent = new Intent(context, ShopActivity.class);
                    intent.putExtra("id", group.mallId);
                    context.startActivity(intent);
                }
            });

            // Product child views are rebuilt from scratch on every bind, so a recycled row never
            // keeps views from another mall.
            holder.productContainer.removeAllViews();
            for (ProductData productData : group.products) {
                View v = createProductView(productData);
                holder.productContainer.addView(v);
            }

            // The addition fee line is shown only when at least one checked product adds a
            // non-zero fee.
            if (fee == 0) {
                holder.additionFeeArea.setVisibility(View.GONE);
            } else {
                holder.additionFeeArea.setVisibility(View.VISIBLE);

                holder.additionFeeName.setText(context.getString(R.string.business_addition_fee_txt));

                String p = String.format(context.getString(R.string.product_price), PriceUtils.formatPrice(fee));
                holder.additionFeePrice.setText(p);
                PriceUtils.applyPriceStyle(holder.additionFeePrice);
            }
        } else {
            // The area row also carries the empty-cart view, visible only when there are no mall
            // groups.
            if (groups.size() == 0) {
                holder.emptyView.setVisibility(View.VISIBLE);
            } else {
                holder.emptyView.setVisibility(View.GONE);
            }

            if (areaView == null) {
                areaView = new AreaView(ProductPurchaseDialog.isMallDetailShown(context, 5));
            }
            areaView.bind(holder.hotArea, area);
        }
    }

    /**
     * Inflates and fills one product line; every listener closes over this product object, so
     * changes go straight to the shared ProductData.
     */
    private View createProductView(final ProductData product) {

        View view = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_product_cart, null);

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        ImageView productImage = (ImageView) view.findViewById(R.id.product_image);
        TextView productName = (TextView) view.findViewById(R.id.product_title);
        final TextView productTip = (TextView) view.findViewById(R.id.product_tip);
        final TextView productPrice = (TextView) view.findViewById(R.id.product_price);
        final TextView productOriginPrice = (TextView) view.findViewById(R.id.product_original_price); //划线原价
        ImageButton minusBtn = (ImageButton) view.findViewById(R.id.minus_btn);
        final TextView productNumber = (TextView) view.findViewById(R.id.product_count);
        final TextView productAttr = (TextView) view.findViewById(R.id.product_attr);
        TextView productSubscript = (TextView) view.findViewById(R.id.product_label); //商品标签
        TextView limitBuyTip = (TextView) view.findViewById(R.id.product_limit_buy); //限购提示
        ImageButton addBtn = (ImageButton) view.findViewById(R.id.add_btn);

        // Limit tip text appears only for limit-buy products with a positive limit; otherwise it
        // is cleared.
        if (product.isLimitBuy() && product.getLimitBuyNumber() > 0) {
            String tip = String.format(context.getString(R.string.cart_limit_buy), product.getLimitBuyNumber());
            limitBuyTip.setText(tip);

            PriceUtils.applyUnit(limitBuyTip, product.getUnit());
        } else {
            limitBuyTip.setText("");
        }

        // Loads a resized 86 by 86 image, showing the default item icon until it arrives.
        Picasso.with(context).load(ImageUrlUtils.getResizedUrl(context, product.getImageUrl(), 86, 86)).placeholder(R.mipmap.def_item).into(productImage);

        productName.setText(product.getTitle());
        productAttr.setText(product.getAttrContent());
        String priceStr = String.format(context.getString(R.string.product_price), PriceUtils.formatPrice(product.getPrice()));
        productPrice.setText(priceStr);
        PriceUtils.applyPriceStyle(productPrice);
        productTip.setTextColor(context.getResources().getColor(R.color.red));
        // The tip starts red; a stock-controlled product with zero stock shows the out-of-stock
        // text, while non-zero stock sets the stock text and hides the tip.
        if (product.isValid()) {
            productNumber.setText(String.valueOf(product.getCount()));
            if (product.getStockControl() == 1) {
                if (product.getStock() == 0) {
                    productTip.setText(R.string.product_no_stock);
                } else if (product.getStock() < 10) {
                    productTip.setVisibility(View.GONE);
                    productTip.setText(String.format(context.getString(R.string.activity_product_detail_stock), product.getStock()));
                    PriceUtils.applyUnit(productTip, product.getUnit());
                } else {
                    productTip.setTextColor(context.getResources().getColor(R.color.normal_hint_color));
                    productTip.setText(String.format(context.getString(R.string.activity_product_detail_stock), product.getStock()));
                    PriceUtils.applyUnit(productTip, product.getUnit());
                    productTip.setVisibility(View.GONE);
                }
            } else {
                productTip.setVisibility(View.GONE);
            }
        } else {
            // Invalid products still show their count, with the not-valid tip in place of stock
            // information.
            productNumber.setText(String.valueOf(product.getCount()));
            productTip.setText(R.string.activity_cart_not_valid);
        }

        // The original price gets a strike-through and its text, but the view is then hidden.
        productOriginPrice.setPaintFlags(productOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        productOriginPrice.setText(String.format(context.getString(R.string.activity_product_detail_unit_origin), PriceUtils.formatPrice(product.getOriginalPrice())));
        PriceUtils.applyPriceStyle(productOriginPrice);
        productOriginPrice.setVisibility(View.GONE);
        // The label background is chosen by comparing the label text with known label strings; a
        // label matching none keeps the layout's background.
        if (TextUtils.isEmpty(product.getLabel())) {
            productSubscript.setVisibility(View.GONE);
        } else {
            productSubscript.setVisibility(View.VISIBLE);
            productSubscript.setText(product.getLabel());
            if (TextUtils.equals(product.getLabel(), context.getResources().getString(R.string.product_subscript_hot))) {
                productSubscript.setBackgroundColor(context.getResources().getColor(R.color.hot_sale));
            } else if (TextUtils.equals(product.getLabel(), context.getResources().getString(R.string.product_subscript_panic))) {
                productSubscript.setBackgroundColor(context.getResources().getColor(R.color.scare_buying));
            } else if (TextUtils.equals(product.getLabel(), context.getResources().getString(R.string.product_subscript_recommend))) {
                productSubscript.setBackgroundColor(context.getResources().getColor(R.color.recommend));
            } else if (TextUtils.equals(product.getLabel(), context.getResources().getString(R.string.product_subscript_special))) {
                productSubscript.setBackgroundColor(context.getResources().getColor(R.color.special_offer));
            } else if (TextUtils.equals(product.getLabel(), context.getResources().getString(R.string.product_prepare_stock))) {
                productSubscript.setBackgroundColor(context.getResources().getColor(R.color.prepare_stock));
            }
        }

        //给view设置data
        checkBox.setTag(product);
        // The tag carries the product to the shared onClick handler, which has no other way to
        // find which product a button belongs to.
        minusBtn.setTag(product);
        addBtn.setTag(product);

        // Cleared before setChecked for the same reason as the mall checkbox: a stale listener
        // must not fire during binding.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(product.isChecked());
        if (product.isChecked()) {
            checkBox.setButtonDrawable(checkedDrawable);
        } else {
            checkBox.setButtonDrawable(R.mipmap.ic_pay_normal);
        }

        // The product is changed and persisted before the rebind, so the mall checkbox recomputes
        // its all-checked state from current data.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                product.setChecked(isChecked);
                if (isChecked) {
                    checkBox.setButtonDrawable(checkedDrawable);
                } else {
                    checkBox.setButtonDrawable(R.mipmap.ic_pay_normal);
                }
                CartStorage.getInstance(context).updateItem(product);

                replaceProduct(product);
                notifyDataSetChanged();

                if (listener != null)
                    listener.onCartChanged();
            }
        });

        // Both buttons use the adapter as listener and are told apart by view id in onClick.
        minusBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);

        //点击整个item跳转到商品页面
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only valid products open the detail page; CLEAR_TOP is added so an existing
                // detail activity lower in the stack is brought forward.
                if (product.isValid()) {
                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    intent.putExtra("id", product.getId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else {
                    LogUtils.showToastRes(context, R.string.pro_product_cart_toast_not_valid);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onProductLongClick(product);
                }
                // Returning true consumes the long press, so the row's normal click does not also
                // fire.
                return true;
            }
        });

        //点击数量显示输入框
        productNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed count goes through changeCount, so it gets the same validation as the
                // plus button.
                DialogHelper.showInputCountDialog(context, product.getCount(), new DialogHelper.OnCountConfirmListener() {
                    @Override
                    public void onConfirm(int count) {
                        changeCount(product, count);
                    }
                });
            }
        });

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the last mall returns 2, and only when an area is set.
        return area != null && position == groups.size() ? 2 : 1;
    }

    @Override
    public MallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MallViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Call after the product list gains or loses items; count and checked changes do not need this
     * since they mutate the same objects.
     */
    public void refresh() {
        rebuildGroups();
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Reads the product stored by setTag in createProductView.
        ProductData data = (ProductData) v.getTag();

        // Minus does not go through changeCount: it skips the stock and limit checks and clamps to
        // the minimum instead of rejecting.
        if (v.getId() == R.id.minus_btn) {
            if (data.isValid()) {
                int minBuyNumber = data.getMinBuyNumber();
                int addNumber = data.getAddNumber();

                if (minBuyNumber < 1)
                    minBuyNumber = 1;
                if (addNumber < 1)
                    addNumber = 1;

                if (data.isValid()) {
                    int count = data.getCount() - addNumber;
                    // With minimum 3 and step 2, a count of 5 becomes 3 without a toast, while a
                    // count of 4 would give 2, so it is set to 3 and the minimum-buy toast
                    // appears.
                    if (count < minBuyNumber) {
                        count = minBuyNumber;
                        LogUtils.showToast(context, String.format(context.getString(R.string.product_mini_buy_toast), minBuyNumber, addNumber));
                    }
                    data.setCount(count);
                    CartStorage.getInstance(context).updateItem(data);

                    replaceProduct(data);
                    if (listener != null)
                        listener.onCartChanged();
                    notifyDataSetChanged();
                }
            }
        } else if (v.getId() == R.id.add_btn) {
            if (data.isValid()) {
                int addNumber = data.getAddNumber();
                // Step defaults to 1 when addNumber is below 1, and the new count is validated by
                // changeCount before it is stored.
                int changeBy = addNumber >= 1 ? addNumber : 1;
                changeCount(data, data.getCount() + changeBy);
            }
        }
    }
}
