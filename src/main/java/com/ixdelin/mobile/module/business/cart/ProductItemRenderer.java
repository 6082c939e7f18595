/*
 * Renders a Product into a RecyclerView row that holds two alternative layouts, a promotion layout
 * and a custom layout. bindItem reads the product's panic and group fields to pick a layout, then
 * hands off to bindPromotionItem or bindCustomItem. In the promotion layout, countdown end
 * listeners change time or status fields on the shared Product and call
 * adapter.notifyDataSetChanged, so the next bind of that row lands in the next state. Both layouts
 * can show a fast-cart button that fetches the product again through BusinessApi and opens
 * ProductPurchaseDialog, with the cartRequesting flag shared by every row. Call setImageSize
 * before binding so image URLs get a real width.
 */
package com.ixdelin.mobile.module.business.cart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.squareup.picasso.Picasso;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.SearchActivity;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.analytics.AnalyticsEvents;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.util2.CircleTransformation;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.MemberPriceUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.common.util2.SpanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One renderer serves every row of one adapter, so its flags and cartRequesting apply to all rows
 * at once and not to a single holder.
 */
public class ProductItemRenderer {

    /**
     * Used for resources, Picasso, starting activities, and the cast to SearchActivity when a
     * search result is tapped.
     */
    private Context context;
    /**
     * Used only to call notifyDataSetChanged when a countdown ends, which rebinds every visible
     * row with the changed Product.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Width passed to ImageUrlUtils.getResizedUrl for the product image; it stays 0 until
     * setImageSize is called.
     */
    private int imageSize;
    /**
     * Read once from the show_fast_cart_mall integer resource, where 1 means true; the fast-cart
     * button appears only when this and fastCartEnabled are both true.
     */
    private boolean showFastCart = false;
    private boolean fastCartEnabled = false;
    /**
     * When true and the product has a wide picture, that picture is loaded with height 150 instead
     * of the cover icon with height 0.
     */
    private boolean widePicEnabled = false;
    /**
     * Set while a fast-cart product fetch is in flight, so repeated taps on any row start no
     * second request.
     */
    private boolean cartRequesting = false;

    /**
     * The fast-cart resource is read here and never again, so a context with different resources
     * needs a new renderer.
     */
    public ProductItemRenderer(Context context, RecyclerView.Adapter adapter) {
        this.context = context;
        this.adapter = adapter;
        showFastCart = context.getResources().getInteger(R.integer.show_fast_cart_mall) == 1;
    }

    /**
     * Same as the two-argument form, but also sets whether this list wants the fast-cart button.
     */
    public ProductItemRenderer(Context context, RecyclerView.Adapter adapter, boolean fastCartEnabled) {
        this(context, adapter);
        this.fastCartEnabled = fastCartEnabled;
    }

    /**
     * Takes effect on the next bind only; rows already bound keep their loaded URLs.
     */
    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * Binds with fromSearch false, so a tap always logs the open and starts ProductDetailActivity.
     */
    public void bindItem(ProductViewHolder holder, Product product) {
        bindItem(holder, product, false);
    }

    /**
     * Picks the promotion layout only for a running panic or sign-up (promotion type 0) or a group
     * that has not ended (type 1 or 2), and the custom layout for everything else. Both layouts
     * are toggled on every bind because recycled holders keep the visibility of their last use.
     */
    public void bindItem(ProductViewHolder holder, Product product, boolean fromSearch) {
        // Stays false when the panic switch is off, so those products always use the custom
        // layout.
        boolean useOldLayout = false;
        if (product.isPanicSwitch()) {
            // A panic counts as active until status 2 is set or the device clock reaches
            // getPanicEnd, the same test updatePanicCountdown uses to refuse drawing.
            boolean panicActive = 2 != product.getPanicStatus()
                    && System.currentTimeMillis() < product.getPanicEnd();
            // Because && binds tighter than ||, this reads as (type 3 and sign-up not ended) or
            // (type 2 and sign-up count below the minimum and sign-up not ended).
            boolean panicSignUp = product.getPanicType() == 3
                    && product.getPanicSignUpEnd() > System.currentTimeMillis()
                    || product.getPanicType() == 2
                    && product.getPanicSignUpNumber() < product.getPanicSignUpMinimum()
                    && product.getPanicSignUpEnd() > System.currentTimeMillis();
            // Panic states count only for promotion type 0; for types 1 and 2 this is false and
            // the group check below decides.
            useOldLayout = product.getPromotionType() == 0
                    && (panicActive || panicSignUp);
            if (product.getPromotionType() == 1
                    || product.getPromotionType() == 2) {
                // Group ends are compared with the product's server time, not the device clock,
                // unlike the panic checks above.
                if (product.getServerTime() < product.getGroupEnd()) {
                    useOldLayout = true;
                }
            }
        }

        // These conditions mirror the branches in bindPromotionItem, so a product chosen here does
        // reach a promotion state there rather than the plain price fallback.
        if (useOldLayout) {
            holder.oldLayout.setVisibility(View.VISIBLE);
            holder.customLayout.setVisibility(View.GONE);
            bindPromotionItem(holder, product, fromSearch);
        } else {
            holder.oldLayout.setVisibility(View.GONE);
            holder.customLayout.setVisibility(View.VISIBLE);
            bindCustomItem(holder, product, fromSearch);
        }
    }

    /**
     * Draws the image, title, click handling and subscript label, then walks the promotion states
     * in order: panic countdown, panic sign-up, group purchase. Each state that applies returns
     * early; if none does, the code falls through to the plain member price, sale count and
     * fast-cart button at the end.
     */
    private void bindPromotionItem(final ProductViewHolder holder, final Product product, final boolean fromSearch) {
        // A wide picture is requested at height 150, while the cover icon below passes 0 as its
        // height.
        if (widePicEnabled && !TextUtils.isEmpty(product.getWidePic())) {
            Picasso.with(context)
                    .load(ImageUrlUtils.getResizedUrl(context, product.getWidePic(), imageSize, 150))
                    .placeholder(R.mipmap.def_item)
                    .error(R.mipmap.def_item)
                    .into(holder.productImage);
        } else {
            Picasso.with(context)
                    .load(ImageUrlUtils.getResizedUrl(context, product.getCoverIcon(), imageSize, 0))
                    .placeholder(R.mipmap.def_item)
                    .error(R.mipmap.def_item)
                    .into(holder.productImage);
        }

        // The mall tag is shown only when the product has one and the showMallShopTag resource is
        // true; otherwise the title is plain.
        String mallTag = "";
        if (!TextUtils.isEmpty(product.getMallTags()) && context.getResources().getBoolean(R.bool.showMallShopTag)) {
            mallTag = product.getMallTags();
        }
        if (TextUtils.isEmpty(mallTag)) {
            holder.productTitle.setText(product.getTitle());
        } else {
            // The tag is padded with a space on each side and the span runs from 0 to
            // tag.length(), so for tag "A" the text is " A  Title" and the span covers the first
            // three characters, leaving out the separating space.
            String tag = " " + mallTag + " ";
            holder.productTitle.setText(SpanUtils.highlight(context, tag + " " + product.getTitle(), R.color.white, R.color.text_color_high_light, 0, tag.length()));
        }

        // Replaced on every bind so a recycled row opens the product it shows now.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search results are handed back to SearchActivity without logging; every other
                // tap logs the open through logOpened and opens the detail screen with the product
                // id.
                if (fromSearch && context instanceof SearchActivity) {
                    ((SearchActivity) context).onProductSelected(product);
                } else {
                    logOpened(context, product);
                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    intent.putExtra("id", product.getId());
                    context.startActivity(intent);
                }
            }
        });
        // A recycled row's button may still hold another product's listener: a tap on it does
        // what a tap on this row does, unless the open sign-up below sets its own.
        holder.panicAttend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.rootView.performClick();
            }
        });

        // Sale count and cart area are shown first here and hidden again by any promotion state
        // that applies, so a recycled row does not keep them hidden from a previous product.
        holder.productSellCount.setVisibility(View.VISIBLE);
        if (holder.cartLayout != null) {
            holder.cartLayout.setVisibility(View.VISIBLE);
        }
        // The label is made visible before the switch so that only subscript 0 or an unknown value
        // hides it.
        holder.productLabel.setVisibility(View.VISIBLE);
        switch (product.getSubscript()) {
            case 1:
                holder.productLabel.setText(R.string.product_subscript_hot);
                holder.productLabel.setBackgroundColor(context.getResources().getColor(R.color.hot_sale));
                break;
            case 2:
                holder.productLabel.setText(R.string.product_subscript_panic);
                holder.productLabel.setBackgroundColor(context.getResources().getColor(R.color.scare_buying));
                break;
            case 3:
                holder.productLabel.setText(R.string.product_subscript_recommend);
                holder.productLabel.setBackgroundColor(context.getResources().getColor(R.color.recommend));
                break;
            case 4:
                holder.productLabel.setText(R.string.product_subscript_special);
                holder.productLabel.setBackgroundColor(context.getResources().getColor(R.color.special_offer));
                break;
            case 5:
                holder.productLabel.setText(R.string.product_prepare_stock);
                holder.productLabel.setBackgroundColor(context.getResources().getColor(R.color.prepare_stock));
                break;
            case 0:
            default:
                holder.productLabel.setVisibility(View.GONE);
                break;
        }

        // Promotion states are checked only for products with the panic switch on; others go
        // straight to the plain price below.
        if (product.isPanicSwitch()) {
            switch (product.getPromotionType()) {
                case 0:
                    // Panic type 1 skips the sign-up checks. If updatePanicCountdown refuses
                    // because the panic is over, the break leads to the plain price.
                    if (product.getPanicType() == 1) {
                        if (updatePanicCountdown(holder, product)) {
                            return;
                        }
                        break;
                    }
                    // The same sign-up test as in bindItem; when it holds, this branch draws the
                    // sign-up state and always returns without reaching the plain price.
                    if (product.getPanicType() == 3
                            && product.getPanicSignUpEnd() > System.currentTimeMillis()
                            || product.getPanicType() == 2
                            && product.getPanicSignUpNumber() < product.getPanicSignUpMinimum()
                            && product.getPanicSignUpEnd() > System.currentTimeMillis()) {
                        // Sign-up hides the sale count and cart area and shows the panic price
                        // with the limit label in the timer area.
                        holder.productSellCount.setVisibility(View.GONE);
                        if (holder.cartLayout != null) {
                            holder.cartLayout.setVisibility(View.GONE);
                        }
                        holder.productPrice.setText(String.format(
                                context.getString(R.string.product_price),
                                PriceUtils.formatPrice(product.getPanicPrice())));
                        PriceUtils.applyPriceStyle(holder.productPrice);
                        holder.timerLayout.setVisibility(View.VISIBLE);
                        holder.groupLayout.setVisibility(View.GONE);
                        holder.limitBuyLabel.setVisibility(View.VISIBLE);
                        // Before sign-up opens, the row shows a countdown to the sign-up begin
                        // time; after it opens, it shows the current sign-up count.
                        if (System.currentTimeMillis() < product.getPanicSignUpBegin()) {
                            holder.panicAttend.setVisibility(View.VISIBLE);
                            holder.panicAttend.setText(R.string.bbc_panic_go_attend);
                            holder.limitBuyLabel.setText(R.string.pro_product_adapter_will_sign_up);
                            // Waits longer than one day show a whole number of days and no live
                            // countdown; shorter waits run the CountdownView.
                            if (product.getPanicSignUpBegin() - System.currentTimeMillis() > 86400000) {
                                // Rounds up, so 90,000,000 ms gives 1.04 and shows 2 days; since
                                // this branch needs more than 86,400,000 ms, the shown day count
                                // is always at least 2.
                                int day = (int) Math.ceil((product.getPanicSignUpBegin() - System.currentTimeMillis()) / 86400000.0);
                                String text = String.format(context.getString(R.string.bbc_product_adapter_wait_sign_up_by_day), day);
                                // The span is placed on the first place the digits of day appear
                                // in the formatted text.
                                int i = text.indexOf(String.valueOf(day));
                                holder.timerLabel.setText(SpanUtils.highlight(context,
                                        text, R.color.panic_color, i, i + String.valueOf(day).length()));
                                holder.timerCountdown.setVisibility(View.GONE);
                            } else {
                                holder.timerLabel.setText(R.string.bbc_product_adapter_wait_sign_up);
                                holder.timerCountdown.setVisibility(View.VISIBLE);
                                holder.timerCountdown.start(product.getPanicSignUpBegin() - System.currentTimeMillis());
                                holder.timerCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                    @Override
                                    public void onEnd(CountdownView cv) {
                                        // When the countdown ends, the sign-up begin is set 2
                                        // seconds before now. The rebind triggered by
                                        // notifyDataSetChanged then lands on the other side of the
                                        // begin check and shows the open sign-up state.
                                        product.setPanicSignUpBegin(System.currentTimeMillis() - 2000);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } else {
                            // For type 2 only the count is compared again; for type 3 only the
                            // sign-up end is compared again, against a fresh clock read.
                            if (product.getPanicType() == 2
                                    && product.getPanicSignUpNumber() < product.getPanicSignUpMinimum()
                                    || product.getPanicType() == 3
                                    && product.getPanicSignUpEnd() > System.currentTimeMillis()) {
                                holder.panicAttend.setVisibility(View.VISIBLE);
                                holder.panicAttend.setText(R.string.bbc_panic_go_attend);
                                holder.productSellCount.setVisibility(View.GONE);
                                holder.timerCountdown.setVisibility(View.GONE);
                                if (holder.cartLayout != null) {
                                    holder.cartLayout.setVisibility(View.GONE);
                                }
                                holder.productPrice.setText(String.format(
                                        context.getString(R.string.product_price),
                                        PriceUtils.formatPrice(product.getPanicPrice())));
                                PriceUtils.applyPriceStyle(holder.productPrice);
                                holder.timerLayout.setVisibility(View.VISIBLE);
                                holder.groupLayout.setVisibility(View.GONE);
                                holder.limitBuyLabel.setVisibility(View.VISIBLE);
                                holder.limitBuyLabel.setText(R.string.pro_product_adapter_limit_buy);
                                // The sign-up count is formatted into the label and its first
                                // occurrence is highlighted, for example a count of 12 highlights
                                // the first "12".
                                String text = String.format(context.getString(R.string.bbc_product_adapter_attend_number), product.getPanicSignUpNumber());
                                int i = text.indexOf(String.valueOf(product.getPanicSignUpNumber()));
                                holder.timerLabel.setText(SpanUtils.highlight(context,
                                        text, R.color.panic_color, i, i + String.valueOf(product.getPanicSignUpNumber()).length()));
                                // Overrides the fallback listener set above, so in this state the
                                // button opens the detail screen directly without logging.
                                holder.panicAttend.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, ProductDetailActivity.class);
                                        intent.putExtra("id", product.getId());
                                        context.startActivity(intent);
                                    }
                                });
                            } else {
                                // Changes the product's stored panic type to 1 before drawing, so
                                // every later bind of this product takes the panic-type-1 path at
                                // the top of case 0.
                                product.setPanicType(1);
                                updatePanicCountdown(holder, product);
                            }
                        }
                        // Returns even when updatePanicCountdown above drew nothing, so the plain
                        // price code below is not reached from the sign-up branch.
                        return;
                    }
                    // Covers panic types other than 1 whose sign-up test failed; they still show
                    // the panic countdown while it is running.
                    if (updatePanicCountdown(holder, product)) {
                        return;
                    }
                    break;
                case 1:
                case 2:
                    // Group states run only while the server time is before the group end; an
                    // ended group falls to the plain price.
                    if (product.getServerTime() < product.getGroupEnd()) {
                        holder.productSellCount.setVisibility(View.GONE);
                        if (holder.cartLayout != null) {
                            holder.cartLayout.setVisibility(View.GONE);
                        }
                        holder.productPrice.setText(String.format(context.getString(R.string.product_price), PriceUtils.formatPrice(product.getGroupPrice())));
                        PriceUtils.applyPriceStyle(holder.productPrice);
                        holder.limitBuyLabel.setVisibility(View.GONE);
                        // A group that has begun shows up to two member avatars and a go button;
                        // one that has not yet begun shows a wait timer instead.
                        if (product.getGroupBegin() < product.getServerTime()) {
                            holder.timerLayout.setVisibility(View.GONE);
                            holder.groupLayout.setVisibility(View.VISIBLE);
                            holder.groupMember1.setVisibility(View.GONE);
                            holder.groupMember2.setVisibility(View.GONE);
                            // Both avatars are hidden first, so a list with one member shows one
                            // avatar, and a null or empty list shows none.
                            if (product.getGroupMems() != null) {
                                if (product.getGroupMems().size() > 0) {
                                    holder.groupMember1.setVisibility(View.VISIBLE);
                                    Picasso.with(context)
                                            .load(ImageUrlUtils.getResizedUrl(context, product.getGroupMems().get(0).getIcon(), 40, 40))
                                            .placeholder(R.mipmap.ic_user)
                                            .transform(new CircleTransformation())
                                            .into(holder.groupMember1);
                                }
                                if (product.getGroupMems().size() > 1) {
                                    holder.groupMember2.setVisibility(View.VISIBLE);
                                    Picasso.with(context)
                                            .load(ImageUrlUtils.getResizedUrl(context, product.getGroupMems().get(1).getIcon(), 40, 40))
                                            .placeholder(R.mipmap.ic_user)
                                            .transform(new CircleTransformation())
                                            .into(holder.groupMember2);
                                }
                            }
                            // Opens the product detail with the product id only, without calling
                            // logOpened.
                            holder.groupPurchaseGo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, ProductDetailActivity.class);
                                    intent.putExtra("id", product.getId());
                                    context.startActivity(intent);
                                }
                            });
                        } else {
                            // Wait times here are measured from getServerTime, which this code
                            // never advances, so every rebind computes the same remaining time
                            // until the end listener moves the begin time.
                            holder.timerLayout.setVisibility(View.VISIBLE);
                            holder.groupLayout.setVisibility(View.GONE);
                            if (product.getGroupBegin() - product.getServerTime() > 86400000) {
                                // For example, a group that begins 100,000,000 ms after server
                                // time shows 2 days (1.16 rounded up).
                                int day = (int) Math.ceil((product.getGroupBegin() - product.getServerTime()) / 86400000.0);
                                String text = String.format(context.getString(R.string.pro_product_adapter_wait_start_group_by_day), day);
                                int i = text.indexOf(String.valueOf(day));
                                holder.timerLabel.setText(SpanUtils.highlight(context,
                                        text, R.color.text_color_high_light, i, i + String.valueOf(day).length()));
                                holder.timerCountdown.setVisibility(View.GONE);
                            } else {
                                holder.timerLabel.setText(R.string.pro_product_adapter_wait_group_start);
                                holder.timerCountdown.setVisibility(View.VISIBLE);
                                holder.timerCountdown.start(product.getGroupBegin() - product.getServerTime());
                                holder.timerCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                    @Override
                                    public void onEnd(CountdownView cv) {
                                        // Moves the begin time 1 second before the server time so
                                        // the rebind sees the group as started. getServerTime() is
                                        // not advanced here, so this relies on that comparison.
                                        product.setGroupBegin(product.getServerTime() - 1000);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                        // Returns so a running group never shows the plain price, sale count or
                        // fast cart.
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
        // Fallback for every product without an active promotion state: price from
        // MemberPriceUtils given the product's member price map and base price.
        holder.productPrice.setText(String.format(context.getString(R.string.product_price), PriceUtils.formatPrice(MemberPriceUtils.getMemberPrice(context, product.getMemberPriceMap(), product.getPrice()))));
        PriceUtils.applyPriceStyle(holder.productPrice);
        // Timer, group and limit views are hidden here because a recycled row may still show them
        // from a promotion product.
        holder.timerLayout.setVisibility(View.GONE);
        holder.groupLayout.setVisibility(View.GONE);
        holder.limitBuyLabel.setVisibility(View.GONE);
        // The sale count shown is the base sale count plus the real sale count, passed through
        // PriceUtils.formatPrice.
        holder.productSellCount.setText(String.format(context.getString(R.string.product_sell_count), PriceUtils.formatPrice(product.getBaseSaleCount() + product.getSaleCount())));
        // The null check covers layouts without a fast-cart icon; viewCart is used only inside
        // this check.
        if (holder.fastCartIcon != null) {
            // The icon and viewCart share one listener, so tapping either starts the same
            // addToCartById call.
            if (showFastCart && fastCartEnabled) {
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addToCartById(product.getId());
                    }
                };
                holder.fastCartIcon.setOnClickListener(clickListener);
                holder.viewCart.setOnClickListener(clickListener);
                holder.fastCartIcon.setVisibility(View.VISIBLE);
                holder.viewCart.setVisibility(View.VISIBLE);
            } else {
                holder.fastCartIcon.setVisibility(View.GONE);
                holder.viewCart.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws the panic state and returns true while the panic is running, or returns false without
     * changing any view once it is over. Each countdown end listener updates panicStatus and
     * rebinds, so a row moves from waiting to running to the plain price with no other call.
     */
    private boolean updatePanicCountdown(ProductViewHolder holder, final Product product) {
        // Status 2 or a device clock at or past getPanicEnd both mean over; the end listener below
        // sets status 2 for this reason.
        if (2 == product.getPanicStatus()
                || System.currentTimeMillis() >= product.getPanicEnd()) {
            return false;
        }
        // While the panic runs, the sale count and cart area are hidden and the attend button
        // shows the go-buy text.
        holder.productSellCount.setVisibility(View.GONE);
        holder.panicAttend.setVisibility(View.VISIBLE);
        holder.panicAttend.setText(R.string.bbc_panic_go_buy);
        if (holder.cartLayout != null) {
            holder.cartLayout.setVisibility(View.GONE);
        }
        holder.productPrice.setText(String.format(context.getString(R.string.product_price), PriceUtils.formatPrice(product.getPanicPrice())));
        PriceUtils.applyPriceStyle(holder.productPrice);
        holder.timerLayout.setVisibility(View.VISIBLE);
        holder.groupLayout.setVisibility(View.GONE);
        holder.limitBuyLabel.setVisibility(View.VISIBLE);
        // Before panic begin the label counts down to the start; afterwards it counts down to
        // panic end.
        if (System.currentTimeMillis() < product.getPanicBegin()) {
            holder.limitBuyLabel.setText(R.string.pro_product_adapter_will_start);
            // Waits over one day show a rounded-up day count with no live timer, for example
            // 172,800,001 ms gives 3 days.
            if (product.getPanicBegin() - System.currentTimeMillis() > 86400000) {
                int day = (int) Math.ceil((product.getPanicBegin() - System.currentTimeMillis()) / 86400000.0);
                String text = String.format(context.getString(R.string.pro_product_adapter_wait_start_by_day), day);
                int i = text.indexOf(String.valueOf(day));
                holder.timerLabel.setText(SpanUtils.highlight(context,
                        text, R.color.panic_color, i, i + String.valueOf(day).length()));
                holder.timerCountdown.setVisibility(View.GONE);
            } else {
                holder.timerLabel.setText(R.string.pro_product_adapter_wait_start);
                holder.timerCountdown.setVisibility(View.VISIBLE);
                holder.timerCountdown.start(product.getPanicBegin() - System.currentTimeMillis());
                // When the start countdown ends, status 1 is stored and the rebind takes the else
                // branch below, since the clock is now past panic begin, and starts the countdown
                // to panic end.
                holder.timerCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                    @Override
                    public void onEnd(CountdownView cv) {
                        product.setPanicStatus(1);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } else {
            // Once running, the label switches to the limit-buy text and the timer measures time
            // to panic end.
            holder.limitBuyLabel.setText(R.string.pro_product_adapter_limit_buy);
            if (product.getPanicEnd() - System.currentTimeMillis() > 86400000) {
                // Computed the same way as the wait-to-start day count, so it is always at least 2
                // days in this branch.
                int day = (int) Math.ceil((product.getPanicEnd() - System.currentTimeMillis()) / 86400000.0);
                String text = String.format(context.getString(R.string.pro_product_adapter_wait_end_by_day), day);
                int i = text.indexOf(String.valueOf(day));
                holder.timerLabel.setText(SpanUtils.highlight(context,
                        text, R.color.panic_color, i, i + String.valueOf(day).length()));
                holder.timerCountdown.setVisibility(View.GONE);
            } else {
                holder.timerLabel.setText(R.string.pro_product_adapter_wait_end);
                holder.timerCountdown.setVisibility(View.VISIBLE);
                holder.timerCountdown.start(product.getPanicEnd() - System.currentTimeMillis());
                // Setting status 2 makes the next call return false, so the rebind shows the plain
                // price.
                holder.timerCountdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                    @Override
                    public void onEnd(CountdownView cv) {
                        product.setPanicStatus(2);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
        // True tells the caller the row is fully drawn and it must return without drawing the
        // plain price.
        return true;
    }

    /**
     * Binds the custom layout, whose extra parts are each switched on or off by a boolean or
     * integer resource, so the same layout serves different builds. Each part is hidden or shown
     * on every bind so a recycled holder carries nothing over.
     */
    private void bindCustomItem(final ProductViewHolder holder, final Product product, final boolean fromSearch) {
        if (widePicEnabled && !TextUtils.isEmpty(product.getWidePic())) {
            Picasso.with(context)
                    .load(ImageUrlUtils.getResizedUrl(context, product.getWidePic(), imageSize, 150))
                    .placeholder(R.mipmap.def_item)
                    .error(R.mipmap.def_item)
                    .into(holder.productImageCustom);
        } else {
            Picasso.with(context)
                    .load(ImageUrlUtils.getResizedUrl(context, product.getCoverIcon(), imageSize, 0))
                    .placeholder(R.mipmap.def_item)
                    .error(R.mipmap.def_item)
                    .into(holder.productImageCustom);
        }

        String mallTag = "";
        if (!TextUtils.isEmpty(product.getMallTags()) && context.getResources().getBoolean(R.bool.showMallShopTag)) {
            mallTag = product.getMallTags();
        }
        if (TextUtils.isEmpty(mallTag)) {
            holder.productTitleCustom.setText(product.getTitle());
        } else {
            String tag = " " + mallTag + " ";
            holder.productTitleCustom.setText(SpanUtils.highlight(context, tag + " " + product.getTitle(), R.color.white, R.color.text_color_high_light, 0, tag.length()));
        }

        // Tags are shown only when the showProductTag resource is true; renderTags then hides the
        // layout for a null or empty tag list.
        if (!context.getResources().getBoolean(R.bool.showProductTag)) {
            holder.tagLayoutCustom.setVisibility(View.GONE);
        } else {
            renderTags(holder.tagLayoutCustom, product.getTag());
        }

        // The member price is computed once and used for both the shown price and the point
        // deduction.
        long memberPrice = MemberPriceUtils.getMemberPrice(context, product.getMemberPriceMap(), product.getPrice());
        holder.productPriceCustom.setText(String.format(context.getString(R.string.product_price), PriceUtils.formatPrice(memberPrice)));
        PriceUtils.applyPriceStyle(holder.productPriceCustom);
        // Both price styles are applied to the same view, the custom one after the general one.
        PriceUtils.applyCustomPriceStyle(holder.productPriceCustom);
        // Earning and active container views are always hidden in this layout.
        holder.productEarningCustom.setVisibility(View.GONE);
        holder.productUnitCustom.setVisibility(View.GONE);
        holder.activeContainerCustom.setVisibility(View.GONE);
        // Only afterPrice value 3 shows the unit text, such as " / kg" for a unit of "kg"; every
        // other value leaves it hidden.
        switch (context.getResources().getInteger(R.integer.afterPrice)) {
            case 3:
                holder.productUnitCustom.setVisibility(View.VISIBLE);
                holder.productUnitCustom.setText(" / " + product.getUnit());
                break;
            default:
                break;
        }

        // The original price is shown struck through only when the showOriginPrice resource is
        // true.
        if (context.getResources().getBoolean(R.bool.showOriginPrice)) {
            holder.productOriginalPriceCustom.setVisibility(View.VISIBLE);
            holder.productOriginalPriceCustom.setText(String.format(context.getString(R.string.product_price), PriceUtils.formatPrice(product.getOriginalPrice())));
            // The strike flag is OR'ed onto the current paint flags, so the view keeps its other
            // flags.
            holder.productOriginalPriceCustom.setPaintFlags(holder.productOriginalPriceCustom.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            PriceUtils.applyPriceStyle(holder.productOriginalPriceCustom);
        } else {
            holder.productOriginalPriceCustom.setVisibility(View.GONE);
        }

        // The deduction is hidden if the resource is off, the product does not permit point
        // exchange, or the exchange scale is zero or negative.
        if (!context.getResources().getBoolean(R.bool.showPointDeduction) || !product.isIntegralExchangePermit() || product.getIntegralExchangeScale() <= 0) {
            holder.productPrivilegeCustom.setVisibility(View.GONE);
        } else {
            holder.productPrivilegeCustom.setVisibility(View.VISIBLE);
            // The amount is memberPrice times scale divided by 100 in integer math, so 2599 with
            // scale 10 gives 25990 / 100 = 259, with the remainder dropped.
            holder.productPrivilegeCustom.setText(String.format(context.getString(R.string.product_item_custom_deduction), PriceUtils.formatPrice(memberPrice * product.getIntegralExchangeScale() / 100)));
            PriceUtils.applyPrivilegeStyle(holder.productPrivilegeCustom);
        }

        // Comment count and good rate appear only for showCommentStyle 1.
        if (context.getResources().getInteger(R.integer.showCommentStyle) == 1) {
            holder.productCommentCustom.setVisibility(View.VISIBLE);
            // Truncates rather than rounds, so a good scale of 0.987 shows as "98%".
            int rate = (int) (product.getGoodScale() * 100);
            holder.productCommentCustom.setText(String.format(
                    context.getString(R.string.product_item_custom_comment),
                    product.getCommentNum(),
                    rate + "%"));
        } else {
            holder.productCommentCustom.setVisibility(View.GONE);
        }

        // The same base-plus-real sum as the promotion layout.
        holder.productSellCountCustom.setText(String.format(context.getString(R.string.product_sell_count), PriceUtils.formatPrice(product.getBaseSaleCount() + product.getSaleCount())));

        // Needs both showFastCart and fastCartEnabled; a layout with no custom fast-cart icon
        // skips this step.
        if (holder.fastCartIconCustom != null) {
            if (showFastCart && fastCartEnabled) {
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addToCartById(product.getId());
                    }
                };
                holder.fastCartIconCustom.setOnClickListener(clickListener);
                holder.fastCartIconCustom.setVisibility(View.VISIBLE);
            } else {
                holder.fastCartIconCustom.setVisibility(View.GONE);
            }
        }

        // Behaves like the promotion layout's row click: search results go to SearchActivity, any
        // other tap logs the open and opens the detail screen.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromSearch && context instanceof SearchActivity) {
                    ((SearchActivity) context).onProductSelected(product);
                } else {
                    logOpened(context, product);
                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    intent.putExtra("id", product.getId());
                    context.startActivity(intent);
                }
            }
        });

        // Made visible before the switch so that only subscript 0 or an unknown value hides it.
        holder.productLabelCustom.setVisibility(View.VISIBLE);
        switch (product.getSubscript()) {
            case 1:
                holder.productLabelCustom.setText(R.string.product_subscript_hot);
                holder.productLabelCustom.setBackgroundColor(context.getResources().getColor(R.color.hot_sale));
                break;
            case 2:
                holder.productLabelCustom.setText(R.string.product_subscript_panic);
                holder.productLabelCustom.setBackgroundColor(context.getResources().getColor(R.color.scare_buying));
                break;
            case 3:
                holder.productLabelCustom.setText(R.string.product_subscript_recommend);
                holder.productLabelCustom.setBackgroundColor(context.getResources().getColor(R.color.recommend));
                break;
            case 4:
                holder.productLabelCustom.setText(R.string.product_subscript_special);
                holder.productLabelCustom.setBackgroundColor(context.getResources().getColor(R.color.special_offer));
                break;
            case 5:
                holder.productLabelCustom.setText(R.string.product_prepare_stock);
                holder.productLabelCustom.setBackgroundColor(context.getResources().getColor(R.color.prepare_stock));
                break;
            case 0:
            default:
                holder.productLabelCustom.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Fetches the product by id and opens a ProductPurchaseDialog for it, unless the fetched
     * product's mall has openUp equal to 1, in which case it shows a toast instead. Every outcome
     * clears cartRequesting, so after a failed request the next tap can try again.
     */
    private void addToCartById(String id) {
        // Ignore taps while a request is still in flight
        if (cartRequesting) {
            return;
        }
        // Set before the request so taps on any row are ignored until one of the callbacks clears
        // it.
        cartRequesting = true;
        BusinessApi.getInstance().getProduct(id, new BusinessApi.ApiCallback<Product>() {
            @Override
            public void onSuccess(Product product) {
                // The check uses the freshly fetched product, not the one bound to the row.
                if (product.getMall() != null && product.getMall().getOpenUp() == 1) {
                    LogUtils.showToastRes(context, R.string.bbc_waimai_shop_close);
                    cartRequesting = false;
                } else {
                    new ProductPurchaseDialog(context).setProduct(product);
                    // On success the flag stays set for 1000 ms after the dialog is created, so
                    // taps in that second are ignored; new Handler() posts on the looper of the
                    // thread running onSuccess.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cartRequesting = false;
                        }
                    }, 1000);
                }
            }

            @Override
            public void onFail(Throwable e) {
                // The error is shown and the flag cleared at once, so the user can tap again right
                // away.
                LogUtils.showError(context, e);
                cartRequesting = false;
            }
        });
    }

    /**
     * Rebuilds the tag row from the list: it removes old tag views first so a recycled row never
     * keeps another product's tags, then inflates one styled TextView per tag.
     */
    private void renderTags(LinearLayout tagLayoutCustom, List<String> tags) {
        tagLayoutCustom.removeAllViews();
        if (tags != null && !tags.isEmpty()) {
            tagLayoutCustom.setVisibility(View.VISIBLE);
            for (String tag : tags) {
                // Inflating with attachToRoot false returns the TextView itself, which is styled
                // and then added by addView.
                TextView tagView = (TextView) LayoutInflater.from(context).inflate(R.layout.mcommon_view_active, tagLayoutCustom, false);
                tagView.setText(tag);
                tagView.setTextColor(context.getResources().getColor(R.color.r_color_minor));
                tagView.setBackgroundResource(R.drawable.bg_tag_custom);
                tagLayoutCustom.addView(tagView);
            }
        } else {
            tagLayoutCustom.setVisibility(View.GONE);
        }
    }

    /**
     * Affects only rows bound after the call, and the button still needs showFastCart from
     * resources.
     */
    public void setFastCartEnabled(boolean fastCartEnabled) {
        this.fastCartEnabled = fastCartEnabled;
    }

    /**
     * Affects only rows bound after the call; rows already bound keep their image.
     */
    public void setWidePicEnabled(boolean widePicEnabled) {
        this.widePicEnabled = widePicEnabled;
    }

    /** A product opened from a list, with the names of its categories. */
    public static void logOpened(Context context, Product product) {
        // A product with null categories is logged with an empty category list.
        List<String> categories = new ArrayList<>();
        if (product.getCategories() != null) {
            for (Product.Category category : product.getCategories()) {
                categories.add(category.getName());
            }
        }
        // Sends the id, title and category names to AnalyticsEvents; both row click handlers call
        // this, except when a search result is handed to SearchActivity.
        AnalyticsEvents.logViewProductFromList(context, product.getId(), product.getTitle(), categories);
    }

    /**
     * Holds the views of both alternative layouts inside one item view; bindItem shows one of
     * oldLayout and customLayout and hides the other.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        View oldLayout;
        View customLayout;

        ImageView productImage;
        TextView productLabel;
        TextView productTitle;
        TextView productPrice;
        TextView productSellCount;
        RelativeLayout cartLayout;
        ImageView fastCartIcon;
        TextView limitBuyLabel;
        LinearLayout timerLayout;
        TextView timerLabel;
        CountdownView timerCountdown;
        View groupLayout;
        ImageView groupMember1;
        ImageView groupMember2;
        TextView groupPurchaseGo;
        TextView panicAttend;
        View viewCart;

        ImageView productImageCustom;
        TextView productTitleCustom;
        LinearLayout tagLayoutCustom;
        TextView productPriceCustom;
        TextView productEarningCustom;
        TextView productUnitCustom;
        LinearLayout activeContainerCustom;
        TextView productOriginalPriceCustom;
        TextView productPrivilegeCustom;
        TextView productCommentCustom;
        TextView productSellCountCustom;
        ImageView fastCartIconCustom;
        TextView productLabelCustom;

        /**
         * Looks up every view once when the holder is created; findViewById returns null for an id
         * the item view lacks.
         */
        public ProductViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;

            oldLayout = itemView.findViewById(R.id.layout_old);
            customLayout = itemView.findViewById(R.id.layout_custom);

            productImage = (ImageView) itemView.findViewById(R.id.product_image);
            productLabel = (TextView) itemView.findViewById(R.id.product_label);
            productTitle = (TextView) itemView.findViewById(R.id.product_title);
            productPrice = (TextView) itemView.findViewById(R.id.product_price);
            productSellCount = (TextView) itemView.findViewById(R.id.product_sell_count);
            // cartLayout and fastCartIcon are null-checked by the renderer before use, so layouts
            // without them still bind.
            cartLayout = (RelativeLayout) itemView.findViewById(R.id.rl_sell_cart);
            fastCartIcon = (ImageView) itemView.findViewById(R.id.iv_fast_cart);
            limitBuyLabel = (TextView) itemView.findViewById(R.id.limit_buy);
            timerLayout = (LinearLayout) itemView.findViewById(R.id.timer_layout);
            timerLabel = (TextView) itemView.findViewById(R.id.timer_label);
            timerCountdown = (CountdownView) itemView.findViewById(R.id.timer_countdown);
            groupLayout = itemView.findViewById(R.id.group_layout);
            groupMember1 = (ImageView) itemView.findViewById(R.id.group_member1);
            groupMember2 = (ImageView) itemView.findViewById(R.id.group_member2);
            groupPurchaseGo = (TextView) itemView.findViewById(R.id.group_purchase_go);
            panicAttend = (TextView) itemView.findViewById(R.id.panic_attend);
            viewCart = itemView.findViewById(R.id.view_cart);

            // Views for the custom layout; of these, the renderer null-checks only
            // fastCartIconCustom before use.
            productImageCustom = (ImageView) itemView.findViewById(R.id.product_image_custom);
            productTitleCustom = (TextView) itemView.findViewById(R.id.product_title_custom);
            tagLayoutCustom = (LinearLayout) itemView.findViewById(R.id.tag_layout_custom);
            productPriceCustom = (TextView) itemView.findViewById(R.id.product_price_custom);
            productEarningCustom = (TextView) itemView.findViewById(R.id.product_earning_custom);
            productUnitCustom = (TextView) itemView.findViewById(R.id.product_unit_custom);
            activeContainerCustom = (LinearLayout) itemView.findViewById(R.id.active_container_custom);
            productOriginalPriceCustom = (TextView) itemView.findViewById(R.id.product_original_price_custom);
            productPrivilegeCustom = (TextView) itemView.findViewById(R.id.product_privilege_custom);
            productCommentCustom = (TextView) itemView.findViewById(R.id.product_comment_custom);
            productSellCountCustom = (TextView) itemView.findViewById(R.id.product_sell_count_custom);
            fastCartIconCustom = (ImageView) itemView.findViewById(R.id.iv_fast_cart_custom);
            productLabelCustom = (TextView) itemView.findViewById(R.id.product_label_custom);
        }
    }

}
