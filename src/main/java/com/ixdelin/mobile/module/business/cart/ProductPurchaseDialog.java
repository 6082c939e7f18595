/*
 * Shows a bottom-sheet dialog for choosing a product's attribute combination and quantity, then
 * adds the line to the local cart or opens order confirmation for an immediate purchase.
 * setProduct is the entry point: it fills in the default selection through initAttributes and
 * getAttrIds, runs validateCount, and then opens showDialog or, for a product without
 * combinations, calls addToCart directly. Attribute clicks and count changes update the shared
 * fields attrTexts, attrContents, selectedIndexes, selectedAttrs and count, which buildProductData
 * later reads to build the cart or order line. The static helpers check an order's products
 * against the server and read a per-type display switch from resources.
 */
package com.ixdelin.mobile.module.business.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.BrandProductListActivity;
import com.ixdelin.mobile.module.business.activities.FirstCategoryActivity;
import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.ProductsActivity;
import com.ixdelin.mobile.module.business.activities.SearchActivity;
import com.ixdelin.mobile.module.business.activities.SecondCategoryActivity;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.fragments.BusinessProductCategoryFragment;
import com.ixdelin.mobile.module.business.fragments.ChildProductGridFragment;
import com.ixdelin.mobile.module.business.fragments.ChildProductListFragment;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.widget.FlowLayout;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.models.CustomAttr;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.models.Level;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductAttrValue;
import com.ixdelin.mobile.module.common.models.ProductAttrs;
import com.ixdelin.mobile.module.common.util2.AccountManager;
import com.ixdelin.mobile.module.common.util2.DialogHelper;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.LoginGuard;
import com.ixdelin.mobile.module.common.util2.MemberPriceUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductPurchaseDialog {

    private Context context;
    private Product product;
    /**
     * Badge text taken from the product's subscript code in setProduct; it is copied into the cart
     * line as its label.
     */
    private String subscriptText;
    /**
     * Recomputed by every validateCount call, so buildProductData reflects the state of the most
     * recent validation.
     */
    private boolean panic;
    /**
     * Both stay at 1 or more after setProduct. Valid counts are minBuy plus a whole number of
     * steps, e.g. minBuy 2 and addStep 3 allow 2, 5, 8 and so on.
     */
    private int minBuy;
    private int addStep;
    /**
     * Holds one chosen value per attribute row, in the order of product.getCustomAttr().
     * getAttrIds compares this list against each combination's attrs to find selectedAttrs.
     */
    private ArrayList<String> attrTexts = new ArrayList<>();
    /**
     * The same rows written as "label:value". buildProductData joins them into the cart line's
     * attribute description.
     */
    private ArrayList<String> attrContents = new ArrayList<>();
    /**
     * Position of the chosen value inside each row's FlowLayout. It starts at 0 for every row and
     * is used to preselect a view when the row is built.
     */
    private ArrayList<Integer> selectedIndexes = new ArrayList<>();
    /**
     * The combination that matches attrTexts, or null when no combination has matched yet. When it
     * is set, its price, stock and image are used in place of the product's own.
     */
    private ProductAttrs selectedAttrs;
    /**
     * Quantity shown in the dialog. It starts at minBuy and changes only through changeCount, the
     * minus button and the value checks that changeCount applies.
     */
    private int count;
    private ImageView productImage;
    private ImageView productImage2;
    /**
     * True from initAttributes until the end of showDialog. While true, validateCount does not add
     * the dialog count to the cart quantity and does not block on a sold-out combination.
     */
    private boolean attrsLoaded;
    /**
     * Member level used for level-gated products. It stays null when the account holds no positive
     * level id, so such products fail the level check.
     */
    private Level level;
    private TextView priceView;
    private TextView stockView;
    private TextView countView;
    /**
     * Image URLs and captions for the full-screen viewer, kept index-aligned: the cover image
     * comes first, followed by the image of each combination that has one.
     */
    private ArrayList<String> pictures = new ArrayList<>();
    private ArrayList<String> pictureDescs = new ArrayList<>();

    public ProductPurchaseDialog(Context context) {
        this.context = context;
        panic = false;
        // A stored level id that is not an Integer is treated as -1, which leaves level null.
        Object levelValue = AccountManager.getInstance().getValue(this.context, "level", "id");
        int levelId = levelValue instanceof Integer ? (Integer) levelValue : -1;
        if (level == null && levelId > 0) {
            level = new Level();
            level.setId(levelId);
        }
    }

    /**
     * Runs only for products that have combinations. Without them, the lists stay empty and
     * selectedAttrs stays null, so later steps use the product's own price and stock.
     */
    private void initAttributes() {
        ArrayList<ProductAttrs> productAttrs = product.getCustomAttrs();
        if (productAttrs != null && !productAttrs.isEmpty()) {
            int i = 0;
            // The first combination supplies the defaults. Its i-th value is paired with the i-th
            // custom attribute label, so both lists must line up by position, e.g. label "Color"
            // and value "Red" give "Color:Red".
            for (String attr : productAttrs.get(0).getAttrs()) {
                selectedIndexes.add(0);
                attrTexts.add(attr);
                attrContents.add(product.getCustomAttr().get(i++).getText() + ":" + attr);
            }
            LogUtils.log("mAttrTextList : " + attrTexts);
            LogUtils.log("mAttrContentList : " + attrContents);
            //加入主图片
            pictures.clear();
            pictureDescs.clear();

            // The cover image goes first so that index 0 is the fallback position when the viewer
            // opens.
            pictures.add(product.getCoverIcon());
            pictureDescs.add(context.getString(R.string.pro_fragment_product_info_detail_pic_desc_default));
            //加入属性图片
            for (ProductAttrs attr : productAttrs) {
                if (!TextUtils.isEmpty(attr.getImage())) {
                    pictures.add(attr.getImage());
                    // The caption quotes each value followed by a space, e.g. values Red and L
                    // give "\"Red\" \"L\" ".
                    if (attr.getAttrs() != null && attr.getAttrs().size() > 0) {
                        String desc = "";
                        for (String s : attr.getAttrs()) {
                            desc += "\"" + s + "\" ";
                        }
                        pictureDescs.add(desc);
                    } else {
                        pictureDescs.add(context.getString(R.string.pro_fragment_product_info_detail_pic_desc_default));
                    }
                }
            }
            // attrsLoaded has to be true before setProduct's validateCount(1) runs, so the default
            // selection is checked without the dialog count.
            attrsLoaded = true;
            // Called for its side effect of setting selectedAttrs to the default combination. The
            // returned id string is discarded here.
            getAttrIds();
        }
    }

    /**
     * Applies a requested quantity, such as one typed in or produced by the add button. An
     * out-of-range request leaves count unchanged and shows a toast. A request that passes the
     * range checks but breaks a stock or purchase limit is rolled back to the previous count.
     */
    private void changeCount(int newCount) {
        // 9999 is the same cap that validateCount applies to the total.
        if (newCount > 9999) {
            String toastText = context.getString(R.string.limit_buy_max);
            String toast = PriceUtils.formatUnitText(context, toastText, product.getUnit());
            LogUtils.showToast(context, toast);

        } else if (newCount < minBuy || (newCount - minBuy) % addStep != 0) {
            String tip = String.format(context.getString(R.string.product_mini_buy_toast), minBuy, addStep);
            LogUtils.showToast(context, tip);

        } else {
            int previous = count;
            count = newCount;

            // Limits apply to the cart quantity for the same combination plus the new count, e.g.
            // 4 in the cart plus 5 gives 9. A panic count of 8 would then refuse the change.
            int totalCount = count;
            ProductData item = findCartItem();
            if (item != null) {
                totalCount += item.getCount();
            }

            // During a panic sale, the panic quantity and the per-user limit take the place of
            // stock and limitBuyNumber.
            if (ProductHelper.isPanicAvailable(product)) {
                if (totalCount > product.getPanicCount()) {
                    // A refused count goes back to the one shown before, and countView keeps
                    // showing it.
                    count = previous;
                    LogUtils.showToastRes(context, R.string.activity_cart_no_more);

                } else if (product.getSingleUserLimitCount() > 0 && totalCount > product.getSingleUserLimitCount()) {
                    count = previous;
                    String limitToast = String.format(context.getString(R.string.toast_limit_buy), product.getSingleUserLimitCount());
                    String toast = PriceUtils.formatUnitText(context, limitToast, product.getUnit());
                    LogUtils.showToast(context, toast);

                } else {
                    countView.setText(String.valueOf(count));
                }
            } else {
                // With stock control on, the selected combination's stock takes precedence and the
                // product stock is the fallback when nothing matched.
                if (product.getStockControl() == 1) {
                    if (totalCount > (selectedAttrs == null ? product.getStock() : selectedAttrs.getStock())) {
                        count = previous;
                        LogUtils.showToastRes(context, R.string.activity_cart_no_more);

                    } else if (product.isLimitBuy() && product.getLimitBuyNumber() > 0 && totalCount > product.getLimitBuyNumber()) {
                        count = previous;
                        String limitToast = String.format(context.getString(R.string.toast_limit_buy), product.getLimitBuyNumber());
                        String toast = PriceUtils.formatUnitText(context, limitToast, product.getUnit());
                        LogUtils.showToast(context, toast);

                    } else {
                        countView.setText(String.valueOf(count));
                    }

                } else {
                    // Without stock control, only the purchase limit can refuse the count.
                    if (product.isLimitBuy() && product.getLimitBuyNumber() > 0 && totalCount > product.getLimitBuyNumber()) {
                        count = previous;
                        String limitToast = String.format(context.getString(R.string.toast_limit_buy), product.getLimitBuyNumber());
                        String toast = PriceUtils.formatUnitText(context, limitToast, product.getUnit());
                        LogUtils.showToast(context, toast);
                    } else {
                        countView.setText(String.valueOf(count));
                    }
                }
            }
        }
    }

    /**
     * Asks the server for every distinct product in the order and calls listener.onCheckPassed
     * only when it returns at least as many products as were requested. Null arguments return at
     * once without calling anything.
     */
    public static void checkOrderProducts(final Context context, final Order order, final OrderCheckListener listener) {
        if (order == null || order.getItems() == null || listener == null) {
            return;
        }
        // Several items can share a product id, so duplicates are dropped before the request and
        // the result size is compared with the distinct count.
        final List<Integer> productIds = new ArrayList<>();
        for (Item item : order.getItems()) {
            if (!productIds.contains(item.getProductId())) {
                productIds.add(item.getProductId());
            }
        }
        BusinessApi.getInstance().getProducts(productIds, new BusinessApi.ApiCallback<MaxResponse<Product>>() {

            @Override
            public void onSuccess(MaxResponse<Product> response) {
                if (response != null && response.getResults() != null) {
                    // An empty result means none of the products are valid, and a partial result
                    // means some are not. Both cases show a toast, and the listener is not called.
                    if (response.getResults().size() < productIds.size()) {
                        if (response.getResults().size() == 0) {
                            LogUtils.showToastRes(context, R.string.add_cart_products_not_valid);
                        } else {
                            LogUtils.showToastRes(context, R.string.add_cart_some_products_not_valid);
                        }
                    } else {
                        listener.onCheckPassed();
                    }
                } else {
                    LogUtils.showToastRes(context, R.string.add_cart_products_not_valid);
                }
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    /**
     * Callback for checkOrderProducts, called only when every product in the order came back from
     * the server.
     */
    public interface OrderCheckListener {
        void onCheckPassed();
    }

    /**
     * Builds one attribute row with a title and one selectable value view per option, then adds it
     * to parent. index is this row's slot in attrTexts, attrContents and selectedIndexes, and
     * those slots must already exist from initAttributes.
     */
    private void addAttrRow(LinearLayout parent, final CustomAttr attr, final int index) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout attrLayout = (LinearLayout) inflater.inflate(R.layout.mbusiness_view_flow, null);
        ((TextView) attrLayout.findViewById(R.id.flow_title)).setText(attr.getText());
        final FlowLayout flowLayout = (FlowLayout) attrLayout.findViewById(R.id.flow_layout);
        // Each value's text is what goes into attrTexts, so it must match the strings in the
        // combinations' attrs for getAttrIds to find a match.
        for (ProductAttrValue value : attr.getVal()) {
            TextView attrView = (TextView) inflater.inflate(R.layout.mbusiness_view_attr, flowLayout, false);
            attrView.setText(value.getVal());
            attrView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection works like a radio group inside the row: every sibling is cleared
                    // before the clicked view is marked as selected.
                    for (int i = 0; i < flowLayout.getChildCount(); i++) {
                        flowLayout.getChildAt(i).setSelected(false);
                    }
                    v.setSelected(true);
                    attrTexts.set(index, ((TextView) v).getText().toString());
                    attrContents.set(index, attr.getText() + ":" + ((TextView) v).getText().toString());
                    selectedIndexes.set(index, flowLayout.indexOfChild(v));

                    // The new selection changes selectedAttrs, so the price, stock and image are
                    // refreshed from it. The count text is shown again without being re-validated
                    // against the new combination's stock.
                    getAttrIds();
                    refreshPrice();
                    countView.setText(String.valueOf(count));
                }
            });
            flowLayout.addView(attrView);
        }
        // Preselects the remembered value, which is the first value (index 0) for a newly opened
        // dialog.
        flowLayout.getChildAt(selectedIndexes.get(index)).setSelected(true);
        parent.addView(attrLayout);
    }

    /**
     * Returns whether the configured string contains the digit for type. For example, the value
     * "135" gives true for types 1, 3 and 5 and false for 2. Types outside 1 to 6 and an empty
     * string give false.
     */
    public static boolean isMallDetailShown(Context context, int type) {
        boolean shown = false;
        final String showMode = context.getResources().getString(R.string.show_fast_cart_mall_detail);
        if (!TextUtils.isEmpty(showMode)) {
            switch (type) {
                case 1:
                    shown = showMode.contains(String.valueOf(1));
                    break;

                case 2:
                    shown = showMode.contains(String.valueOf(2));
                    break;

                case 3:
                    shown = showMode.contains(String.valueOf(3));
                    break;

                case 4:
                    shown = showMode.contains(String.valueOf(4));
                    break;

                case 5:
                    shown = showMode.contains(String.valueOf(5));
                    break;

                case 6:
                    shown = showMode.contains(String.valueOf(6));
                    break;
            }
        }
        return shown;
    }

    /**
     * Finds the combination whose attrs equal attrTexts and returns its ids joined with ".", e.g.
     * ids 12 and 7 give "12.7". As a side effect it sets selectedAttrs. When there is no match, it
     * returns an empty string and leaves selectedAttrs as it was.
     */
    private String getAttrIds() {
        String result = "";
        if (!attrTexts.isEmpty()) {
            String text = "";
            for (String s : attrTexts) {
                text += s + ",";
            }

            // When the product has no combination list, the result stays empty even though
            // attribute texts exist.
            if (product.getCustomAttrs() != null && product.getCustomAttrs().size() !=0){
                // The comma-joined text is only logged and does not affect the lookup.
                text = text.substring(0, text.length() - 1);
                ProductAttrs model = new ProductAttrs();
                model.setAttrs(attrTexts);

                LogUtils.log("text : " + text);

                // ArrayList.indexOf compares with the elements' equals method, so the match
                // depends on how ProductAttrs defines equality against a model that holds only
                // attrs.
                int productAttrsIndex = product.getCustomAttrs().indexOf(model);
                if (productAttrsIndex >= 0 && productAttrsIndex < product.getCustomAttrs().size()) {
                    String id = "";
                    selectedAttrs = product.getCustomAttrs().get(productAttrsIndex);
                    LogUtils.log("mProductAttrs : " + selectedAttrs);
                    // This id string is also stored as the cart line's customAttrKey, and
                    // findCartItem compares against it.
                    for (String s : selectedAttrs.getIds()) {
                        id+=s+".";
                    }
                    result = id.substring(0, id.length()-1);
                }
            }
        }
        return result;
    }

    /**
     * Checks whether the product can be bought and shows the reason when it cannot. With from 3
     * (Buy now), the dialog count is checked. Any other value checks the quantity already in the
     * cart for this product and combination plus the count to add, so a first add is checked
     * against 0. A limit of 0 or less is no limit. It also recomputes panic, which
     * buildProductData later copies into the cart item.
     */
    private boolean validateCount(int from) {
        boolean valid = true;

        // A panic sale counts as active when its switch is on, its status is not 2, panic stock
        // remains and the end time has not passed. The start time is checked separately below.
        panic = product.isPanicSwitch() && ((product.getPanicStatus() != 2) &&
                product.getPanicCount() > 0 && (System.currentTimeMillis() < product.getPanicEnd()));

        int totalCount = 0;
        if (from == 3) {
            totalCount = count;
        } else {
            ProductData item = findCartItem();
            if (item != null) {
                // The count to add joins what the cart holds, except while the sheet is set up,
                // where another combination may still be picked.
                totalCount = item.getCount() + (attrsLoaded ? 0 : count);
            }
        }

        // A product passes the level check when it has no levels, when the level switch is off, or
        // when the member's level is among its levels.
        boolean levelEnough = !product.hasLevels() || !product.isLevelSwitch() || (level != null && product.contain(level));
        if (!levelEnough) {
            // A resource switch chooses between a dialog that offers an upgrade and a plain
            // notice.
            if (context.getResources().getInteger(R.integer.member_level_buy_available) == 1) {
                String message = String.format(context.getResources().getString(R.string.product_level_limit_dialog_content), product.getLevelsText());
                new AlertDialog.Builder(context)
                        .setTitle(R.string.mcommon_level_limit_dialog_title)
                        .setMessage(message)
                        .setPositiveButton(R.string.text_upper_level, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent router = new Intent();
                                // The upgrade screen is opened through an implicit intent whose
                                // URI scheme is the app id, so the receiving activity is found by
                                // intent resolution.
                                router.setData(Uri.parse(context.getString(R.string.app_id).concat("://module.account.levelbuy")));
                                router.setAction("ixdelin.action.goto");
                                context.startActivity(router);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .show();
            } else {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.mcommon_level_limit_dialog_title)
                        .setMessage(String.format(context.getString(R.string.mcommon_level_limit_dialog_content), product.getLevelsText()))
                        .setPositiveButton(R.string.mcommon_level_limit_dialog_confirm, null)
                        .show();
            }
            valid = false;
        } else if (panic) {
            if (System.currentTimeMillis() < product.getPanicBegin()) {
                LogUtils.showToastRes(context, R.string.pro_product_detail_not_start);
                valid = false;
            } else if (totalCount > product.getPanicCount()) {
                LogUtils.showToastRes(context, R.string.activity_cart_no_more);
                valid = false;
            } else if (product.isLimitBuy() && product.getLimitBuyNumber() > 0 && totalCount > product.getLimitBuyNumber()) {
                String limitToast = String.format(context.getString(R.string.toast_limit_buy), product.getLimitBuyNumber());
                String toast = PriceUtils.formatUnitText(context, limitToast, product.getUnit());
                LogUtils.showToast(context, toast);
                valid = false;
            }
        } else if (product.getStockControl() == 1) {
            if (selectedAttrs != null) {
                if (selectedAttrs.getStock() == 0) {
                    // while the attributes are being set up, an empty selection does not block the dialog
                    if (!attrsLoaded) {
                        LogUtils.showToastRes(context, R.string.product_no_stock);
                        valid = false;
                    }
                } else if (totalCount > selectedAttrs.getStock()) {
                    LogUtils.showToastRes(context, R.string.activity_cart_no_more);
                    valid = false;
                } else if (product.isLimitBuy() && product.getLimitBuyNumber() > 0 && totalCount > product.getLimitBuyNumber()) {
                    String limitToast = String.format(context.getString(R.string.toast_limit_buy), product.getLimitBuyNumber());
                    String toast = PriceUtils.formatUnitText(context, limitToast, product.getUnit());
                    LogUtils.showToast(context, toast);
                    valid = false;
                }
            } else if (product.getStock() == 0) {
                LogUtils.showToastRes(context, R.string.product_no_stock);
                valid = false;
            } else if (totalCount > product.getStock()) {
                LogUtils.showToastRes(context, R.string.activity_cart_no_more);
                valid = false;
            } else if (product.isLimitBuy() && product.getLimitBuyNumber() > 0 && totalCount > product.getLimitBuyNumber()) {
                String limitToast = String.format(context.getString(R.string.toast_limit_buy), product.getLimitBuyNumber());
                String toast = PriceUtils.formatUnitText(context, limitToast, product.getUnit());
                LogUtils.showToast(context, toast);
                valid = false;
            }
        } else if (product.isLimitBuy() && product.getLimitBuyNumber() > 0 && totalCount > product.getLimitBuyNumber()) {
            String limitToast = String.format(context.getString(R.string.toast_limit_buy), product.getLimitBuyNumber());
            String toast = PriceUtils.formatUnitText(context, limitToast, product.getUnit());
            LogUtils.showToast(context, toast);
            valid = false;
        }

        if (valid) {
            // When both online payment and payment on delivery are turned off, only products fully
            // payable with points pass. That requires exchange to be permitted with a scale of
            // exactly 100.
            if (context.getResources().getInteger(R.integer.pay_on_line) == 0
                    && context.getResources().getInteger(R.integer.pay_on_delivery) == 0
                    && (!product.isIntegralExchangePermit() || product.getIntegralExchangeScale() != 100)) {
                LogUtils.showToastRes(context, R.string.activity_cart_not_support_integral);
                valid = false;
            }
        }

        if (valid) {
            // The total cap is checked last, so a stock or limit toast takes precedence over it.
            if (totalCount > 9999) {
                String toastText = context.getString(R.string.limit_buy_max);
                String toast = PriceUtils.formatUnitText(context, toastText, product.getUnit());
                LogUtils.showToast(context, toast);
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Builds the sheet, wires the add, buy, image and counter controls, fills in one row per
     * custom attribute, and shows it at full width at the bottom of the screen. It expects context
     * to be an Activity, because the display and the image transition both cast to it.
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(context, R.style.smart_dialog);
        dialog.setContentView(R.layout.mbusiness_layout_property_chose);
        // The sheet closes after Add even when validation refuses the item, since addToCart
        // reports the failure with a toast.
        dialog.findViewById(R.id.dialog_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(1);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.dialog_buy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buying now requires a login unless the fast_register switch is 1. Without a
                // login, the login screen opens and the sheet closes.
                if (context.getResources().getInteger(R.integer.fast_register) == 1
                        || !AccountManager.getInstance().needsLogin(context)) {
                    // Checks only the dialog count (from 3), because the order carries this line
                    // alone and does not include what is already in the cart. On failure the sheet
                    // stays open.
                    if (!validateCount(3)) {
                        return;
                    }
                    ProductData productData = buildProductData(count);
                    Intent intent = new Intent(context, OrderConfirmActivity.class);
                    intent.putExtra("intent_key_product_data", productData);
                    context.startActivity(intent);

                } else {
                    LoginGuard.startLogin(context);
                }
                dialog.dismiss();
            }
        });

        productImage = (ImageView) dialog.findViewById(R.id.dialog_product_image);
        productImage2 = (ImageView) dialog.findViewById(R.id.dialog_product_image2);
        priceView = (TextView) dialog.findViewById(R.id.dialog_product_price);
        stockView = (TextView) dialog.findViewById(R.id.dialog_stock_control);

        // Opens the full-screen viewer at the selected combination's image, falling back to the
        // cover image at position 0. A shared-element transition starts from the thumbnail.
        productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectPosition = pictures.indexOf(selectedAttrs.getImage());
                if (selectPosition < 0)
                    selectPosition = 0;
                Intent slideIntent = new Intent(context, ImageSlideViewerActivity.class);
                slideIntent.putStringArrayListExtra("pics", pictures);
                slideIntent.putStringArrayListExtra("texts", pictureDescs);
                slideIntent.putExtra("show_number", true);
                slideIntent.putExtra("position", selectPosition);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                        productImage, context.getString(R.string.slide_image_transition_name));
                ActivityCompat.startActivity(context, slideIntent, options.toBundle());
            }
        });
        // priceView and stockView are assigned above, so this call can fill them from the default
        // combination.
        refreshPrice();

        // 商品属性
        LinearLayout attrContainer = (LinearLayout) dialog.findViewById(R.id.dialog_flow_container);
        int index = 0;
        // Rows are added in custom-attribute order, so the index passed to each row matches its
        // slot in the selection lists.
        for (CustomAttr attr : product.getCustomAttr()) {
            addAttrRow(attrContainer, attr, index++);
        }

        RelativeLayout counterLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.mbusiness_view_flow_count, null);
        ImageButton minusBtn = (ImageButton) counterLayout.findViewById(R.id.minus_btn);
        ImageButton addBtn = (ImageButton) counterLayout.findViewById(R.id.add_btn);
        countView = (TextView) counterLayout.findViewById(R.id.product_count);
        countView.setText(String.valueOf(count));
        // A typed quantity goes through changeCount, which enforces the same rules as the add
        // button.
        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showInputCountDialog(context, count, new DialogHelper.OnCountConfirmListener() {
                    @Override
                    public void onConfirm(int c) {
                        changeCount(c);
                    }
                });
            }
        });

        TextView limitBuy = (TextView) counterLayout.findViewById(R.id.limit_buy);
        // The limit label shows the per-user panic limit while a panic sale is available, and the
        // general purchase limit otherwise. A limit of 0 leaves the label as it is.
        if (ProductHelper.isPanicAvailable(product)) {
            if (product.getSingleUserLimitCount() > 0) {
                limitBuy.setText(String.format(context.getString(R.string.attr_limit_buy), product.getSingleUserLimitCount()));
                PriceUtils.applyUnit(limitBuy, product.getUnit());
            }
        } else {
            if (product.isLimitBuy() && product.getLimitBuyNumber() > 0) {
                limitBuy.setText(String.format(context.getString(R.string.attr_limit_buy), product.getLimitBuyNumber()));
                PriceUtils.applyUnit(limitBuy, product.getUnit());
            }
        }

        // The minus button steps down by addStep and clamps at minBuy with the minimum-purchase
        // tip. It does not call changeCount, because a decrease cannot exceed a stock or purchase
        // limit.
        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count -= addStep;
                if (count < minBuy) {
                    count = minBuy;
                    String tip = String.format(context.getString(R.string.product_mini_buy_toast), minBuy, addStep);
                    LogUtils.showToast(context, tip);
                }
                countView.setText(String.valueOf(count));
            }
        });

        // The plus button asks for one step more, and changeCount may refuse it.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCount(count + addStep);
            }
        });
        attrContainer.addView(counterLayout);

        // The sheet is anchored to the bottom of the screen and uses the custom enter and exit
        // animation.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_style);

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is written back after show(), so the dialog spans the full display width.
        params.width = display.getWidth();

        dialog.show();
        window.setAttributes(params);

        // From now on, validateCount adds the dialog count to what the cart holds, and a sold-out
        // combination blocks the purchase.
        attrsLoaded = false;
    }

    /**
     * Validates the request and then merges the dialog count into the matching cart line or stores
     * a new line. It then refreshes every cart badge or list that the host screen might show.
     * Returns false only when validation refuses.
     */
    private boolean addToCart(int from) {
        if (!validateCount(from)) {
            return false;
        }
        CartStorage storage = CartStorage.getInstance(context);
        // A line for the same product and combination is increased in place instead of being
        // duplicated.
        ProductData cartItem = findCartItem();
        if (cartItem != null) {
            cartItem.setCount(count + cartItem.getCount());
            storage.updateItem(cartItem);
        } else {
            storage.addItem(buildProductData(count));
        }

        // The broadcast goes out before the direct refreshes, so listeners elsewhere also see the
        // new cart.
        LogUtils.notifyCartUpdated(context);

        // Fragments are looked up by tag and activities by type, and only screens that are present
        // get refreshed.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            Fragment cartFragment = activity.getSupportFragmentManager().findFragmentByTag(context.getString(R.string.module_bcart_name));
            if (cartFragment != null) {
                CartManager.getInstance().refresh(context);
            }
            // The "childFragment" tag can hold either the list or the grid variant, so both types
            // are checked.
            Fragment recommendFragment = activity.getSupportFragmentManager().findFragmentByTag("childFragment");
            if (recommendFragment != null) {
                if (recommendFragment instanceof ChildProductListFragment)
                    ((ChildProductListFragment) recommendFragment).refreshCart();

                if (recommendFragment instanceof ChildProductGridFragment)
                    ((ChildProductGridFragment) recommendFragment).refreshCart();
            }
            Fragment categoryFragment = activity.getSupportFragmentManager().findFragmentByTag(context.getString(R.string.module_bcategory_name));
            if (categoryFragment != null) {
                ((BusinessProductCategoryFragment) categoryFragment).refreshCartCount();
            }
            if (context instanceof BrandProductListActivity) {
                ((BrandProductListActivity) context).refreshCartCount();
            }
            if (context instanceof FirstCategoryActivity) {
                ((FirstCategoryActivity) context).refreshCartCount();
            }
            if (context instanceof ProductDetailActivity) {
                ((ProductDetailActivity) context).refreshCartCount();
            }
            if (context instanceof ProductsActivity) {
                ((ProductsActivity) context).refreshCartCount();
            }
            if (context instanceof SearchActivity) {
                ((SearchActivity) context).refreshCartCount();
            }
            if (context instanceof SecondCategoryActivity) {
                ((SecondCategoryActivity) context).refreshCartCount();
            }
            if (context instanceof ShopActivity) {
                ((ShopActivity) context).refreshCartCount();
            }
        }
        return true;
    }


    /**
     * Returns the first stored line for this product whose combination key equals the current
     * selection. A line without a key matches any selection, and null means no line was found.
     */
    private ProductData findCartItem() {
        CartStorage storage = CartStorage.getInstance(context);
        if (storage.getItems() == null || storage.getItems().isEmpty()) {
            return null;
        }
        for (ProductData item : storage.getItems()) {
            if (item.getId() != null && item.getId().equals(product.getId())) {
                // getAttrIds is recomputed for each candidate, which also sets selectedAttrs from
                // the current selection.
                if (item.getCustomAttrKey() != null && !item.getCustomAttrKey().equals(getAttrIds()))
                    continue;

                return item;
            }
        }
        return null;
    }

    /**
     * Builds the cart or order line for quantity units. The price is the member price of the
     * selected combination, or of the product when there is none. A panic sale overrides the price
     * and the stock afterwards, which is why that block comes last.
     */
    private ProductData buildProductData(int quantity) {
        ProductData data = new ProductData();
        //设置价格以及图片
        if (selectedAttrs != null) {

            // Member pricing is applied to the combination price. A panic price set later
            // overrides it.
            data.setPrice(MemberPriceUtils.getMemberPrice(context, product.getMemberPriceMap(), selectedAttrs.getPrice()));

            if (!TextUtils.isEmpty(selectedAttrs.getImage())){
                data.setImageUrl(selectedAttrs.getImage());
            }else {
                // A combination without its own image falls back to the product's first icon, so
                // the icon list must not be empty.
                data.setImageUrl(product.getIcons().get(0));
            }
        } else {
            data.setPrice(MemberPriceUtils.getMemberPrice(context, product.getMemberPriceMap(), product.getPrice()));
            data.setImageUrl(product.getIcons().get(0));
        }

        data.setId(product.getId());

        String attrContent = "";

        // Rows are joined with a full-width comma and the trailing one is removed, e.g.
        // "Color:Red，Size:L".
        for (String content : attrContents) {
            attrContent += content + "，";
        }
        if (attrContent.length() > 0) {
            attrContent = attrContent.substring(0, attrContent.length() - 1);

            data.setTitle(product.getTitle());
            data.setAttrContent(attrContent);
        } else {
            data.setTitle(product.getTitle());
        }

        data.setCount(quantity);
        data.setOriginalPrice(product.getOriginalPrice()); // 原价
        data.setValid(product.isValid());
        data.setStock(product.getStock());
        data.setStockControl(product.getStockControl());
        // This key is what findCartItem compares later to merge repeated adds into the same line.
        data.setCustomAttrKey(getAttrIds());
        data.setIntegralExchangePermit(product.isIntegralExchangePermit());
        data.setIntegralExchangeScale(product.getIntegralExchangeScale());
        data.setLabel(subscriptText);
        data.setFreightId(product.getFreightId());
        data.setChecked(true);
        data.setNeedPost(product.isNeedPost());
        data.setPanic(panic);
        data.setHideBalancePay(product.isHideBalancePay());
        // The product must carry a mall, because its id, name and scope are copied without a null
        // check.
        data.setMallId(product.getMall().getObjectId());
        data.setMallTitle(product.getMall().getName());
        data.setPostType(product.getPostType());
        data.setMallScope(product.getMall());
        data.setLimitBuy(product.isLimitBuy());
        data.setLimitBuyNumber(product.getLimitBuyNumber());
        data.setSerialNumber(product.getSerialNumber());
        data.setAdditionalFee(product.getAdditionalFee());
        data.setUnit(product.getUnit());

        // A panic line is always stock-controlled against the panic quantity, whatever the
        // product's own setting.
        if (panic) {
            data.setPrice(product.getPanicPrice());
            data.setStock(product.getPanicCount());
            data.setStockControl(1);
        }

        // Category names are copied only when there are some. Otherwise the line's type is left
        // unset.
        List<Product.Category> categories = product.getCategories();
        if (categories != null && categories.size() > 0) {
            List<String> types = new ArrayList<>();
            for (Product.Category category : categories) {
                types.add(category.getName());
            }
            data.setType(types);
        }

        // Values are joined with "," and the trailing comma is removed, e.g. "Red,L". With no
        // attributes the text is empty.
        String attrText = "";
        for (String text : attrTexts) {
            attrText += text + ",";
        }

        if (attrText.length() < 1) {
            data.setAttrText("");
        } else {
            attrText = attrText.substring(0, attrText.length() - 1);
            data.setAttrText(attrText);
        }

        return data;
    }

    /**
     * Updates the sheet's price, stock and thumbnails from the selected combination. It does
     * nothing to the price and stock views until showDialog has created them and a combination has
     * matched.
     */
    private void refreshPrice() {
        if (priceView != null && selectedAttrs != null) {
            priceView.setText(String.format(context.getString(R.string.activity_product_detail_price), PriceUtils.formatPrice(MemberPriceUtils.getMemberPrice(context, product.getMemberPriceMap(), selectedAttrs.getPrice()))));
            PriceUtils.applyPriceStyle(priceView);

            // The stock line appears only under stock control. Zero stock shows the sold-out text,
            // and without stock control the view is hidden.
            if (product.getStockControl() == 1) {
                if (selectedAttrs.getStock() == 0) {
                    stockView.setText(R.string.product_no_stock);
                } else {
                    stockView.setText(String.format(context.getString(R.string.activity_product_detail_stock), selectedAttrs.getStock()));
                    PriceUtils.applyUnit(stockView, product.getUnit());
                }
            } else {
                stockView.setVisibility(View.GONE);
            }
        }
        // The thumbnail prefers the combination image and falls back to the product cover. It
        // reads selectedAttrs here, so a combination must have matched by the time the image views
        // exist.
        if (productImage != null) {
            String pic;
            if(selectedAttrs.getImage()!=null&&!TextUtils.isEmpty(selectedAttrs.getImage())){
                pic=selectedAttrs.getImage();
            }else {
                pic=product.getCoverIcon();
            }
            pic = ImageUrlUtils.getFullUrl(pic);
            // Both image views load the same 70x70 resized URL and show a placeholder while it
            // loads.
            Picasso.with(context).load(ImageUrlUtils.getResizedUrl(context, pic, 70, 70)).placeholder(R.drawable.def_item).into(productImage);
            Picasso.with(context).load(ImageUrlUtils.getResizedUrl(context, pic, 70, 70)).placeholder(R.drawable.def_item).into(productImage2);
        }
    }

    /**
     * Entry point that starts the whole purchase flow for a product. A null product stops at once,
     * leaving the earlier state untouched.
     */
    public void setProduct(Product product) {
        this.product = product;
        if (this.product == null) {
            return;
        }
        // Values below 1 are raised to 1, which keeps the step test in changeCount from dividing
        // by zero.
        minBuy = this.product.getMinBuyNumber();
        addStep = this.product.getAddNumber();
        if (minBuy < 1)
            minBuy = 1;
        if (addStep < 1)
            addStep = 1;
        // The first count offered is always the minimum purchase.
        count = minBuy;

        // Codes 1 to 4 choose a badge text, and any other code gives an empty badge.
        switch (this.product.getSubscript()) {
            default:
                subscriptText = "";
                break;

            case 1:
                subscriptText = context.getString(R.string.product_subscript_hot);
                break;

            case 2:
                subscriptText = context.getString(R.string.product_subscript_panic);
                break;

            case 3:
                subscriptText = context.getString(R.string.product_subscript_recommend);
                break;

            case 4:
                subscriptText = context.getString(R.string.product_subscript_special);
                break;
        }

        // Default selections have to exist before validation, so stock and limits are checked
        // against the first combination.
        initAttributes();

        // Validation runs with attrsLoaded true, so the cart quantity alone is checked and a
        // sold-out default combination does not stop the sheet from opening.
        if (!validateCount(1)) {
            return;
        }

        // Products with combinations open the sheet for a choice, while others are added to the
        // cart straight away with the minimum count.
        ArrayList<ProductAttrs> productAttrs = this.product.getCustomAttrs();
        if (productAttrs != null && !productAttrs.isEmpty()) {
            showDialog();
        } else {
            addToCart(1);
        }
    }
}
