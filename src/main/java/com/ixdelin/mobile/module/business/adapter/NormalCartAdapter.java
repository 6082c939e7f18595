/*
 * Shows a shopping cart as a RecyclerView in which cart products are grouped by mall and freight
 * id into cards, optionally followed by one hot-area footer item. buildGroups derives the groups
 * from the caller's products list, and each group holds the same ProductData objects as that list,
 * so a change to a product's checked flag or count shows up in its card without regrouping. Each
 * edit (checkbox, minus, plus, count dialog) writes the product to CartStorage, puts it back into
 * products, tells the CartChangedListener and redraws everything. The static checkout and
 * checkLimitBuy run the log-in, limit-buy and order-confirm steps for one group's products.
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
import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.cart.AreaView;
import com.ixdelin.mobile.module.business.cart.CartStorage;
import com.ixdelin.mobile.module.business.cart.ProductPurchaseDialog;
import com.ixdelin.mobile.module.common.util2.AccountManager;
import com.ixdelin.mobile.module.common.util2.DialogHelper;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.LoginGuard;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter whose items are the mall cards (view type 1) followed, when a hot area is set, by one
 * footer (view type 2); it also listens to the minus and plus buttons of every product row.
 */
public class NormalCartAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Called after a product's checked state or count has been stored, so the host can update its
     * own totals.
     */
    public interface CartChangedListener {
        void onCartChanged();
    }
    /**
     * Receives the product whose row was long-pressed; the long press is consumed even when no
     * listener is set.
     */
    public interface ProductLongClickListener {
        void onProductLongClick(ProductData data);
    }
    private Context context;
    /**
     * When not null, adds one extra footer item after the last group.
     */
    private Area hotArea;
    /**
     * Built on the first footer bind and reused on every later one.
     */
    private AreaView areaView;
    /**
     * The caller's list, kept by reference; replaceProduct writes back into it and buildGroups
     * reads from it.
     */
    private ArrayList<ProductData> products;
    /**
     * Derived from products; rebuilt in place by buildGroups, so the instance is kept and only its
     * contents change.
     */
    private ArrayList<CartGroup> groups;
    private CartChangedListener cartChangedListener;
    private ProductLongClickListener longClickListener;

    /**
     * Tinted copy of the selected icon shared by every checkbox this adapter draws.
     */
    private Drawable checkedDrawable;

    /**
     * Used for both view types; bindGroup touches the card fields for type 1 and only emptyLayout
     * and hotAreaView for the footer.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {

        View root;
        CheckBox mallCheckBox;
        TextView mallTitle;
        TextView startDeliverFee;
        TextView deliverTotalPay;
        Button payButton;
        LinearLayout productContainer;
        View emptyLayout;
        View hotAreaView;
        View additionFeeArea;
        TextView additionFeeName;
        TextView additionFeePrice;

        public GroupViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            mallCheckBox = (CheckBox) itemView.findViewById(R.id.mall_checkbox);
            mallTitle = (TextView) itemView.findViewById(R.id.mall_title);
            startDeliverFee = (TextView) itemView.findViewById(R.id.start_deliver_fee);
            deliverTotalPay = (TextView) itemView.findViewById(R.id.deliver_total_pay);
            payButton = (Button) itemView.findViewById(R.id.pay_btn);
            productContainer = (LinearLayout) itemView.findViewById(R.id.product_container);
            emptyLayout = itemView.findViewById(R.id.empty_layout);
            hotAreaView = itemView.findViewById(R.id.hot_area);
            additionFeeArea = itemView.findViewById(R.id.addition_fee_area);
            additionFeeName = (TextView) itemView.findViewById(R.id.addition_fee_name);
            additionFeePrice = (TextView) itemView.findViewById(R.id.addition_fee_price);
        }
    }

    /**
     * One card's data: all products sharing a mallId plus freightId. beginMoney and distMoney are
     * copied from the first product's mall scope and stay 0 when that scope is null.
     */
    public static class CartGroup {

        public String mallId;
        public String mallTitle;
        public boolean checkedAll;
        public String freightId;
        public ArrayList<ProductData> products;
        public int beginMoney;
        public int distMoney;

    }

    public NormalCartAdapter(Context context, ArrayList<ProductData> products,
                          CartChangedListener listener) {
        // groups must exist before the first getItemCount call, which is why buildGroups runs in
        // the constructor.
        this.context = context;
        this.products = products;
        buildGroups();
        this.cartChangedListener = listener;

        checkedDrawable = context.getResources().getDrawable(R.drawable.ic_pay_selected);
        // mutate() gives this drawable its own state, so the colour filter below does not tint
        // other users of the same resource.
        checkedDrawable.mutate();
        checkedDrawable.setColorFilter(context.getResources().getColor(R.color.text_color_high_light),
                PorterDuff.Mode.SRC_ATOP);
    }

    public void setLongClickListener(ProductLongClickListener listener) {
        longClickListener = listener;
    }
    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindGroup((GroupViewHolder) holder, pos);
    }

    @Override
    public int getItemCount() {
        // With 3 groups and a hot area this returns 4, and index 3 is the footer.
        return hotArea != null ? groups.size() + 1 : groups.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just after the last group, and only when a hot area is set, is type 2.
        return (hotArea != null && position == groups.size()) ? 2 : 1;
    }

    public void setHotArea(Area hotArea) {
        // Does not notify the RecyclerView; the footer appears on the next refresh or notify call.
        this.hotArea = hotArea;
    }

    public void refresh() {
        // Regroup first so getItemCount and bindGroup see the new products before the redraw.
        buildGroups();
        notifyDataSetChanged();
    }

    /**
     * Linear search by the string formed by joining mallId and freightId, the same key buildGroups
     * builds from each product.
     */
    private CartGroup findGroup(String key) {
        if (groups == null || groups.isEmpty()) {
            return null;
        }

        for (CartGroup group : groups) {
            if ((group.mallId + group.freightId).equals(key)) {
                return group;
            }
        }

        return null;
    }

    /**
     * Groups appear in the order their first product occurs in products, and each group keeps its
     * products in list order.
     */
    private void buildGroups() {
        if (groups == null) {
            groups = new ArrayList<>();
        }

        groups.clear();

        for (ProductData product : products) {
            // The first product with a new key creates the group; later ones with the same key
            // join it.
            CartGroup group = findGroup(product.getMallId() + product.getFreightId());

            if (group == null) {
                group = new CartGroup();
                group.mallId = product.getMallId();
                group.mallTitle = product.getMallTitle();
                group.checkedAll = false;
                group.freightId = product.getFreightId();
                group.products = new ArrayList<>();

                // A product without a mall scope leaves both money fields at 0.
                if (product.getMallScope() != null) {
                    group.distMoney = product.getMallScope().getDistMoney();
                    group.beginMoney = product.getMallScope().getBeginMoney();
                }

                groups.add(group);
            }

            group.products.add(product);
        }
    }

    public GroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Type 1 inflates the mall card; any other type inflates the hot-area footer.
        final View groupView = viewType == 1 ?
                inflater.inflate(R.layout.mbusiness_item_product_cart_deliver, parent, false) :
                inflater.inflate(R.layout.mbusiness_item_cart_hot_area, parent, false);
        return new GroupViewHolder(groupView);
    }


    // Binds a mall group (products, totals, additional fees) or the hot area footer
    public void bindGroup(GroupViewHolder holder, int pos) {
        // Mall card branch: pos is below groups.size(), so it indexes groups directly.
        if (getItemViewType(pos) == 1) {
            final CartGroup group = groups.get(pos);
            holder.mallTitle.setText(group.mallTitle);
            // A group always holds at least one product because buildGroups only creates one while
            // adding a product, so get(0) is safe to read; the first product's scope stands for
            // the whole group.
            if (group.products.get(0).getMallScope() != null) {
                holder.startDeliverFee.setText(String.format(context.getString(R.string.bbc_cart_adapter_start_deliver_fee), PriceUtils.formatPrice((long) group.products.get(0).getMallScope().getBeginMoney())));
            } else {
                holder.startDeliverFee.setText(String.format(context.getString(R.string.bbc_cart_adapter_start_deliver_fee), 0f));
            }
            PriceUtils.formatFeeView(holder.startDeliverFee);
            // Sums only checked products, extra fees included.
            int deliverTotal = 0;
            int checkCount = 0;
            //已选择的附加费
            long additionFeeTotal = 0L;
            for (ProductData data : group.products) {
                if (data.isChecked()) {
                    checkCount++;
                    // Example: price 1000, additional fee 200, count 3 adds 3600 here and 600 to
                    // additionFeeTotal below.
                    deliverTotal += (data.getPrice() + data.getAdditionalFee()) * data.getCount();

                    //附加费
                    additionFeeTotal += data.getCount() * data.getAdditionalFee();
                }
            }
            holder.deliverTotalPay.setText(String.format(context.getString(R.string.product_price), PriceUtils.formatPrice((long) deliverTotal)));
            PriceUtils.applyPriceStyle(holder.deliverTotalPay);
            // Based on the money total, not checkCount, so checked products that add up to 0 also
            // count as nothing checked.
            final boolean noneChecked = deliverTotal == 0;
            // Without a mall scope there is no minimum, so the flag starts as met.
            boolean minimumReached = true;
            int moneyLeft = 0;
            // With a scope, minimumReached is recomputed; moneyLeft is what is still missing.
            // Example: beginMoney 5000 and total 3600 give 1400, which the toast shows; once the
            // minimum is met it is 0 or negative and unused.
            if (group.products.get(0).getMallScope() != null) {
                // Checkout is allowed once the checked total reaches beginMoney, including when it
                // is exactly equal.
                minimumReached = deliverTotal >= group.products.get(0).getMallScope().getBeginMoney();
                moneyLeft = group.products.get(0).getMallScope().getBeginMoney() - deliverTotal;
            }
            // Final copies so the click listener below can capture them.
            final boolean finalMinimumReached = minimumReached;
            final int finalMoneyLeft = moneyLeft;
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order of checks: nothing checked, then minimum met, then the shortfall
                    // toast.
                    if (noneChecked) {
                        LogUtils.showToastRes(context, R.string.bbc_cart_adapter_no_check);
                    } else if (finalMinimumReached) {
                        checkout(context, group.mallId, group.freightId, group.products);
                    } else {
                        String msg = String.format(context.getString(R.string.bbc_cart_adapter_little_than_deliver), PriceUtils.formatPrice((long) finalMoneyLeft));
                        // Replaces either yen sign form in the formatted message with the
                        // money_unit resource, trying the half-width sign first.
                        if (msg.contains("¥")) {
                            msg = msg.replace("¥", context.getResources().getString(R.string.money_unit));
                        } else if (msg.contains("￥")) {
                            msg = msg.replace("￥", context.getResources().getString(R.string.money_unit));
                        }
                        LogUtils.showToast(context, msg);
                    }
                }
            });

            // The mall checkbox shows checked only when every product in the group is checked.
            boolean groupChecked = (checkCount == group.products.size());

            // Clearing the listener first keeps setChecked from firing the listener left from an
            // earlier bind, which would rewrite every product in the group.
            holder.mallCheckBox.setOnCheckedChangeListener(null);
            holder.mallCheckBox.setChecked(groupChecked);

            if (groupChecked) {
                holder.mallCheckBox.setButtonDrawable(checkedDrawable);
            } else {
                holder.mallCheckBox.setButtonDrawable(R.drawable.ic_pay_normal);
            }
            // Toggling the mall box sets, stores and writes back every product in the group, then
            // redraws all cards once.
            holder.mallCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        holder.mallCheckBox.setButtonDrawable(checkedDrawable);
                    } else {
                        holder.mallCheckBox.setButtonDrawable(R.drawable.ic_pay_normal);
                    }
                    for (ProductData pd : group.products) {
                        pd.setChecked(isChecked);
                        CartStorage.getInstance(context).updateItem(pd);
                        replaceProduct(pd);
                    }

                    notifyDataSetChanged();

                    if (cartChangedListener != null) {
                        cartChangedListener.onCartChanged();
                    }
                }
            });


            // Tapping the card itself opens that mall's shop page.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShopActivity.class);
                    intent.putExtra("id", group.mallId);
                    context.startActivity(intent);
                }
            });

            // Holders are recycled, so the rows from the previous bind are dropped and rebuilt
            // from the group's products on every bind.
            holder.productContainer.removeAllViews();
            for (ProductData product : group.products) {
                holder.productContainer.addView(createProductView(product));
            }

            // The extra-fee line is shown only when checked products carry an additional fee.
            if (additionFeeTotal == 0){
                holder.additionFeeArea.setVisibility(View.GONE);
            }else {
                holder.additionFeeArea.setVisibility(View.VISIBLE);
                holder.additionFeeName.setText(context.getString(R.string.business_addition_fee_txt));
                holder.additionFeePrice.setText(String.format(context.getString(R.string.product_price), PriceUtils.formatPrice(additionFeeTotal)));
                PriceUtils.applyPriceStyle(holder.additionFeePrice);
            }
        } else {
            // Footer branch: the empty-cart layout shows only when there are no groups.
            if (groups.size() == 0) {
                holder.emptyLayout.setVisibility(View.VISIBLE);
            } else {
                holder.emptyLayout.setVisibility(View.GONE);
            }
            if (areaView == null) {
                areaView = new AreaView(ProductPurchaseDialog.isMallDetailShown(context, 5));
            }
            // Rebinds the shared AreaView to this holder's view and the current hot area.
            areaView.bind(holder.hotAreaView, hotArea);
        }
    }

    /**
     * Builds a fresh row for one product each time a card is bound, wiring its checkbox, count
     * buttons, count dialog and clicks.
     */
    private View createProductView(final ProductData product) {
        // Inflated without a parent; the caller adds it to the card's container.
        final View productView = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_product_cart, null);
        CheckBox checkBox = (CheckBox) productView.findViewById(R.id.checkbox);
        ImageView image = (ImageView) productView.findViewById(R.id.product_image);
        TextView title = (TextView) productView.findViewById(R.id.product_title);
        TextView tip = (TextView) productView.findViewById(R.id.product_tip);
        TextView price = (TextView) productView.findViewById(R.id.product_price);
        TextView originPrice = (TextView) productView.findViewById(R.id.product_original_price);

        ImageButton minusBtn = (ImageButton) productView.findViewById(R.id.minus_btn);
        TextView count = (TextView) productView.findViewById(R.id.product_count);
        TextView attr = (TextView) productView.findViewById(R.id.product_attr);
        TextView label = (TextView) productView.findViewById(R.id.product_label);
        TextView limitBuy = (TextView) productView.findViewById(R.id.product_limit_buy);

        ImageButton addBtn = (ImageButton) productView.findViewById(R.id.add_btn);

        // The limit text shows only for limit-buy products with a positive limit; otherwise it is
        // cleared.
        if (product.isLimitBuy() && product.getLimitBuyNumber() > 0) {
            limitBuy.setText(String.format(context.getString(R.string.cart_limit_buy), product.getLimitBuyNumber()));
            PriceUtils.applyUnit(limitBuy, product.getUnit());
        } else {
            limitBuy.setText("");
        }

        // Asks for an 86 by 86 resized image and shows the default item picture while it loads.
        Picasso.with(context).load(ImageUrlUtils.getResizedUrl(context, product.getImageUrl(), 86, 86)).placeholder(R.drawable.def_item).into(image);
        title.setText(product.getTitle());
        attr.setText(product.getAttrContent());
        price.setText(String.format(context.getString(R.string.product_price), PriceUtils.formatPrice(product.getPrice())));
        PriceUtils.applyPriceStyle(price);
        // Red is the default tip colour; only the large-stock case below switches it to the hint
        // colour.
        tip.setTextColor(context.getResources().getColor(R.color.red));
        if (product.isValid()) {
            count.setText(String.valueOf(product.getCount()));

            // With stock control on, 0 stock keeps the tip visible with the out-of-stock text; any
            // other stock sets the stock text but hides the tip.
            if (product.getStockControl() == 1) {
                if (product.getStock() == 0) {
                    tip.setText(R.string.product_no_stock);
                } else if (product.getStock() < 10) {
                    String stock = String.format(context.getString(R.string.activity_product_detail_stock), product.getStock());
                    tip.setText(stock);
                    PriceUtils.applyUnit(tip, product.getUnit());
                    tip.setVisibility(View.GONE);
                } else {
                    tip.setTextColor(context.getResources().getColor(R.color.normal_hint_color));
                    String stock = String.format(context.getString(R.string.activity_product_detail_stock), product.getStock());
                    tip.setText(stock);
                    PriceUtils.applyUnit(tip, product.getUnit());
                    tip.setVisibility(View.GONE);
                }
            } else {
                tip.setVisibility(View.GONE);
            }
        } else {
            count.setText(String.valueOf(product.getCount()));
            tip.setText(R.string.activity_cart_not_valid);
        }

        // The original price is struck through and formatted but then hidden.
        originPrice.setPaintFlags(originPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        originPrice.setText(String.format(context.getString(R.string.activity_product_detail_unit_origin), PriceUtils.formatPrice(product.getOriginalPrice())));
        PriceUtils.applyPriceStyle(originPrice);
        originPrice.setVisibility(View.GONE);

        if (TextUtils.isEmpty(product.getLabel())) {
            label.setVisibility(View.GONE);
        }else {

            label.setVisibility(View.VISIBLE);
            label.setText(product.getLabel());

            // The label's background is chosen by comparing its text with the localized label
            // strings; a label matching none of them keeps the layout's background.
            if (TextUtils.equals(product.getLabel(), context.getResources().getString(R.string.product_subscript_hot))) {
                label.setBackgroundColor(context.getResources().getColor(R.color.hot_sale));
            } else if (TextUtils.equals(product.getLabel(), context.getResources().getString(R.string.product_subscript_panic))) {
                label.setBackgroundColor(context.getResources().getColor(R.color.scare_buying));
            } else if (TextUtils.equals(product.getLabel(), context.getResources().getString(R.string.product_subscript_recommend))) {
                label.setBackgroundColor(context.getResources().getColor(R.color.recommend));
            } else if (TextUtils.equals(product.getLabel(), context.getResources().getString(R.string.product_subscript_special))) {
                label.setBackgroundColor(context.getResources().getColor(R.color.special_offer));
            } else if (TextUtils.equals(product.getLabel(), context.getResources().getString(R.string.product_prepare_stock))) {
                label.setBackgroundColor(context.getResources().getColor(R.color.prepare_stock));
            }
        }


        // The products are stored as tags because the shared onClick reads the product back from
        // the tapped view.
        checkBox.setTag(product);
        minusBtn.setTag(product);
        addBtn.setTag(product);

        // Setting the initial state before attaching the listener keeps binding from writing the
        // product to storage.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(product.isChecked());
        if (product.isChecked()){
            checkBox.setButtonDrawable(checkedDrawable);
        }else {
            checkBox.setButtonDrawable(R.drawable.ic_pay_normal);
        }
        // Toggling a row stores the new flag, writes it back and redraws all cards so totals and
        // the mall box follow.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                product.setChecked(isChecked);
                if (isChecked){
                    checkBox.setButtonDrawable(checkedDrawable);
                }else {
                    checkBox.setButtonDrawable(R.drawable.ic_pay_normal);
                }
                CartStorage.getInstance(context).updateItem(product);
                replaceProduct(product);
                notifyDataSetChanged();

                if (cartChangedListener != null) {
                    cartChangedListener.onCartChanged();
                }
            }
        });

        // Both buttons go to this adapter's onClick, which tells them apart by view id.
        minusBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);

        productView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only valid products open the detail page; others show a toast.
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

        productView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onProductLongClick(product);
                }
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });

        // A count typed in the dialog goes through updateCount and its checks, the same as the
        // plus button.
        count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showInputCountDialog(context, product.getCount(), new DialogHelper.OnCountConfirmListener() {
                    @Override
                    public void onConfirm(int num) {
                        updateCount(product, num);
                    }
                });
            }
        });
        return productView;
    }

    @Override
    public void onClick(View view) {
        // Shared handler for the minus and plus buttons; the product comes from the tag set in
        // createProductView.
        ProductData product = (ProductData) view.getTag();
        if (view.getId() == R.id.minus_btn) {
            int minBuyNumber = product.getMinBuyNumber();
            int addNumber = product.getAddNumber();
            // Minimum and step are floored at 1 so the arithmetic below always moves and never
            // uses a zero step.
            minBuyNumber = minBuyNumber < 1 ? 1 : minBuyNumber;
            addNumber = addNumber < 1 ? 1 : addNumber;
            if (product.isValid()) {
                // Example: minimum 2, step 3. From 5 the count becomes 2; from 4 it would be 1, so
                // a toast shows and the count is clamped to 2. Decreasing skips the upper-bound
                // checks in updateCount.
                int num = product.getCount() - addNumber;
                if (num < minBuyNumber) {
                    LogUtils.showToast(context, String.format(context.getString(R.string.product_mini_buy_toast), minBuyNumber, addNumber));
                    num = minBuyNumber;
                }

                product.setCount(num);
                CartStorage.getInstance(context).updateItem(product);
                replaceProduct(product);

                if (cartChangedListener != null) {
                    cartChangedListener.onCartChanged();
                }

                notifyDataSetChanged();
            }
        } else if (view.getId() == R.id.add_btn) {
            // Adding one step goes through updateCount so the maximum, stock and limit checks
            // apply.
            if (product.isValid()) {
                int addNumber = product.getAddNumber();
                addNumber = addNumber < 1 ? 1 : addNumber;
                updateCount(product, product.getCount() + addNumber);
            }
        }
    }

    /**
     * Accepts only counts on the ladder minimum, minimum plus step, minimum plus two steps and so
     * on, then checks the 9999 cap, stock (when stock control is 1) and the buy limit. Example:
     * minimum 2, step 3 accepts 5 but rejects 6 because (6-2)%3 is 1. Any rejection shows a toast
     * and leaves the count unchanged.
     */
    private void updateCount(ProductData product, int num) {
        int minBuyNumber = product.getMinBuyNumber();
        int addNumber = product.getAddNumber();
        minBuyNumber = minBuyNumber < 1 ? 1 : minBuyNumber;
        addNumber = addNumber < 1 ? 1 : addNumber;
        if (num >= minBuyNumber && (num - minBuyNumber) % addNumber == 0) {
            if (num > 9999) {
                String text = context.getString(R.string.limit_buy_max);
                String str = PriceUtils.formatUnitText(context, text, product.getUnit());
                LogUtils.showToast(context, str);
                return;
            }
            if (product.getStockControl() == 1 && num > product.getStock()) {
                LogUtils.showToastRes(context, R.string.activity_cart_no_more);
                return;
            }
            // As in createProductView, a limit of 0 or less means no limit.
            if (product.isLimitBuy() && product.getLimitBuyNumber() > 0 && num > product.getLimitBuyNumber()) {
                String text = String.format(context.getString(R.string.toast_limit_buy), product.getLimitBuyNumber());
                String str = PriceUtils.formatUnitText(context, text, product.getUnit());
                LogUtils.showToast(context, str);
                return;
            }

            // Store, write back, notify and redraw in the same order as the minus path.
            product.setCount(num);
            CartStorage.getInstance(context).updateItem(product);
            replaceProduct(product);

            if (cartChangedListener != null) {
                cartChangedListener.onCartChanged();
            }

            notifyDataSetChanged();
        } else {
            LogUtils.showToast(context, String.format(context.getString(R.string.product_mini_buy_toast), minBuyNumber, addNumber));
        }
    }

    /**
     * Puts product back at every index whose entry equals it, as decided by ProductData.equals.
     */
    private void replaceProduct(ProductData product) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).equals(product)) {
                products.set(i, product);
            }
        }
    }

    /** A shop's checkout (the mall cart's too): the log-in, the limit-buy check, then the order confirm page. */
    public static void checkout(Context context, String mallId, String freightId, ArrayList<ProductData> products) {
        // When the fast_register resource is 1 the log-in check is skipped; otherwise a user who
        // needs to log in is sent there and no order page opens.
        if (context.getResources().
                getInteger(R.integer.fast_register) != 1 && AccountManager.getInstance().needsLogin(context)) {
            LoginGuard.startLogin(context);
        } else if (checkLimitBuy(context, products)) {
            Intent intent = new Intent(context, OrderConfirmActivity.class);
            intent.putExtra("mall_id", mallId);
            intent.putExtra("freight_id", freightId);
            context.startActivity(intent);
        }
    }

    /**
     * Sums the counts of checked limit-buy entries per product id, so several entries sharing an
     * id are checked together. Example: limit 5 with entries of 3 and 3 gives 6 on the second,
     * which shows a toast naming the product and returns false. Unchecked and non-limit entries
     * are ignored; true means every limit held.
     */
    private static boolean checkLimitBuy(Context context, ArrayList<ProductData> products) {
        HashMap<String, Integer> countMap = new HashMap<>();
        for (ProductData pd : products) {
            if (pd.isChecked()) {
                if (pd.isLimitBuy()) {
                    String id = pd.getId();
                    int count = countMap.get(id) == null ? 0 : countMap.get(id);
                    count += pd.getCount();
                    countMap.put(id, count);

                    // As in updateCount, a limit of 0 or less means no limit.
                    if (pd.getLimitBuyNumber() > 0 && countMap.get(id) > pd.getLimitBuyNumber()) {
                        String text = String.format(context.getString(R.string.bbc_toast_limit_buy), pd.getTitle(), pd.getLimitBuyNumber());
                        String str = PriceUtils.formatUnitText(context, text, pd.getUnit());
                        LogUtils.showToast(context, str);
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
