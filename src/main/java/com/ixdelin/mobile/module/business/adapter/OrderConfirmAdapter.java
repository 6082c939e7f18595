/*
 * Shows the products of an order confirmation screen as a list and keeps one fee request per group
 * of products. The constructor groups the products by mall id, or by mall id plus freight template
 * id, and builds parallel per-group lists: freightModes, feeRequests, custom field values and the
 * blank item results inside orderFee. getView draws every product row, and on the last row of each
 * group it shows the extra block, which bindFreight fills using the index from findGroupIndex.
 * Switches, dialogs and the setters called by the hosting activity change feeRequests in place,
 * and several of them then call refreshOrderFee. refreshOrderFee sends copies of the requests to
 * BusinessApi and, on success, replaces orderFee, redraws the list and notifies the FeeListener.
 */
package com.ixdelin.mobile.module.business.adapter;

import com.squareup.picasso.Picasso;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.DeliveryPointActivity;
import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.activities.OrderVoucherListActivity;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;
import com.ixdelin.mobile.module.business.models.OrderFee;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.ReqOrderFee;
import com.ixdelin.mobile.module.common.activities.InputCustomFieldActivity;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.Freight;
import com.ixdelin.mobile.module.common.models.FreightMode;
import com.ixdelin.mobile.module.common.models.Item;
import com.ixdelin.mobile.module.common.models.OrderCustomField;
import com.ixdelin.mobile.module.common.util2.AccountManager;
import com.ixdelin.mobile.module.common.util2.CustomFieldConfig;
import com.ixdelin.mobile.module.common.util2.DeliveryTypeNames;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmAdapter extends BaseAdapter {

    /**
     * Caches a row's child views so that a recycled convertView can be bound again without
     * repeated lookups. getView fills it once when a row is inflated and stores it as the view
     * tag.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView number;
        TextView price;
        TextView label;
        TextView attr;
        TextView additionFeeName;
        TextView additionFeePrice;
        View additionFeeArea;

        /**
         * The fields from here down belong to the per-group extra block and the group header,
         * which getView shows only on a group's last or first row.
         */
        RelativeLayout voucherLayout;
        RelativeLayout integralLayout;
        RelativeLayout balanceLayout;
        RelativeLayout mallLayout;
        TextView voucherCount;
        TextView voucherValue;

        TextView vipDiscountValue;
        RelativeLayout vipDiscountLayout;

        LinearLayout extraLayout;

        SwitchCompat integralSwitch;
        TextView integralUsed;
        TextView integralRule;
        RelativeLayout integralRuleLayout;

        SwitchCompat balanceSwitch;
        TextView balanceUsed;

        RelativeLayout freightLayout;
        TextView expressType;
        TextView productDetailInfo;
        TextView mallTitle;

        TextView limitBuyLabel;

        RelativeLayout selfFetchLayout;
        TextView fetchAddress;


        /**
         * There are exactly three fixed slots for order custom fields; configured fields beyond
         * the third are neither shown nor given a stored value.
         */
        View customTxtArea1;
        TextView customTxt1;
        TextView customTxtTitle1;

        View customTxtArea2;
        TextView customTxt2;
        TextView customTxtTitle2;

        View customTxtArea3;
        TextView customTxt3;
        TextView customTxtTitle3;
    }

    private Context context;
    /**
     * User id sent with every fee request; the constructor stores "0" when the account manager
     * returns an empty id.
     */
    private String userId;
    /**
     * The caller's list. It is read for grouping in the constructor; getCount and getItem fall
     * back to it only if displayProducts is null, and nothing shown ever sets it to null.
     */
    private ArrayList<ProductData> products;
    /**
     * Products split by grouping key, in the order each key was first seen. The group index used
     * by feeRequests, freightModes, customFieldValues and orderFee's item results is the index
     * into this list.
     */
    private List<List<ProductData>> productGroups;
    /**
     * All groups flattened one after another, so the rows of a group sit next to each other. These
     * are the adapter's rows, and getView compares neighbouring entries to find group boundaries.
     */
    private List<ProductData> displayProducts;
    private Address address;

    /**
     * Number of freight template loads started in the current setAddress round; loadedFreightCount
     * counts the successful answers, and the fee is refreshed when the two become equal.
     */
    private int pendingFreightCount;
    private int loadedFreightCount;

    /**
     * One fee request per group, changed in place by UI choices and by the setters. The activity
     * also reads the same list through getFeeRequests.
     */
    private List<ReqOrderFee> feeRequests;
    /**
     * The latest server fee, read in bindFreight by group index. It starts as an empty OrderFee
     * holding one blank ItemsResult per group, so rows can bind before the first response arrives.
     */
    private OrderFee orderFee;

    private FeeListener feeListener;

    /**
     * Delivery modes offered per group. Each group starts with a single express -10 mode until
     * setAddress replaces the list.
     */
    private List<List<FreightMode>> freightModes;

    private ArrayList<OrderCustomField> customFields;
    /**
     * For each group, one string per configured field slot (up to three). All strings start empty,
     * and the list stays empty when no fields are configured.
     */
    private List<List<String>> customFieldValues;

    /**
     * Target of the custom field input screen that is currently open: the TextView to update, plus
     * the group row and field column in customFieldValues that setCustomFieldText writes.
     */
    private TextView customFieldView;
    private int customFieldRow;
    private int customFieldColumn;

    public OrderConfirmAdapter(Context context, ArrayList<ProductData> products) {
        this.context = context;
        // An empty user id is replaced with "0", so fee requests always carry a value.
        this.userId = AccountManager.getInstance().getUserId(this.context);
        if (TextUtils.isEmpty(this.userId))
            this.userId = "0";
        this.products = products;

        // Construct a fee request list
        this.feeRequests = new ArrayList<>();
        productGroups = new ArrayList<>();
        freightModes = new ArrayList<>();
        displayProducts = new ArrayList<>();

        orderFee = new OrderFee();
        // One blank result per group keeps orderFee.getItemsResult() indexable by group until the
        // server answers.
        List<OrderFee.ItemsResult> results = new ArrayList<>();

        // 以mall id及运费模板id分组商品
        LinkedHashMap<String, ArrayList<ProductData>> groupMap = new LinkedHashMap<>();
        for (ProductData product : products) {
            // Products with no freight template id, and products with post type 2, are grouped by
            // mall alone; the rest use mall id concatenated with freight id. Example: items in
            // mall "m1" with freight ids "f1", "f1" and "f2" form groups "m1f1" (two items) and
            // "m1f2" (one item).
            if (TextUtils.isEmpty(product.getFreightId()) || product.getPostType() == 2) {
                ArrayList<ProductData> groupProducts = groupMap.get(product.getMallId());
                if (groupProducts == null) {
                    ArrayList<ProductData> singleList = new ArrayList<>();
                    singleList.add(product);
                    groupMap.put(product.getMallId(), singleList);
                } else {
                    groupProducts.add(product);
                }
            } else {
                ArrayList<ProductData> groupProducts = groupMap.get(product.getMallId() + product.getFreightId());
                if (groupProducts == null) {
                    ArrayList<ProductData> mallProducts = new ArrayList<>();
                    mallProducts.add(product);
                    groupMap.put(product.getMallId() + product.getFreightId(), mallProducts);
                } else {
                    groupProducts.add(product);
                }
            }
        }
        // Iterating the LinkedHashMap keeps the groups in the order their first product appeared,
        // which fixes the group index for every parallel list.
        for (String key : groupMap.keySet()) {
            List<ProductData> mallProducts = groupMap.get(key);
            productGroups.add(mallProducts);

            ArrayList<FreightMode> modeList = new ArrayList<>();
            FreightMode mode = new FreightMode();
            // Default mode for every group. setAddress replaces it with express 3 for post type 2
            // groups, or with the modes of a loaded freight template.
            mode.setExpress(-10);
            mode.setAlias(DeliveryTypeNames.getDeliveryTypeName(context, -10));
            modeList.add(mode);
            freightModes.add(modeList);
        }

        for (List<ProductData> productList : productGroups) {
            ReqOrderFee feeRequest = new ReqOrderFee();

            feeRequest.setBalanceSwitch(false);
            feeRequest.setIntegralSwitch(false);
            feeRequest.setVoucherId("");
            feeRequest.setDeliveryPointName("");
            feeRequest.setDeliveryPointId("");
            feeRequest.setZoneCode(0);


            // The address field is still null while the constructor runs, so these requests start
            // with zone code 0 and no address id until setAddress fills them in.
            if (this.address != null) {
                feeRequest.setZoneCode(this.address.getZoneCode());
                feeRequest.setAddressId(this.address.getId());
            }

            ArrayList<ReqOrderFee.Item> itemList = new ArrayList<>();
            boolean hasPostMall = false;
            // express is overwritten for each item, so the group's last product decides it: -10
            // with no freight id, 0 with one, and 3 for post type 2. If no product in the group
            // needs post, -2 replaces that value after the loop.
            for (ProductData product : productList) {
                if (TextUtils.isEmpty(product.getFreightId()))
                    feeRequest.setExpress(-10);
                else
                    feeRequest.setExpress(0);

                if (product.getPostType() == 2) {
                    feeRequest.setExpress(3);
                }

                if (product.isNeedPost()) {
                    hasPostMall = true;
                }


                ReqOrderFee.Item item = new ReqOrderFee.Item();
                item.setCount(product.getCount());
                item.setCustomAttrKey(product.getCustomAttrKey());
                // The product id is parsed with Integer.valueOf, which throws
                // NumberFormatException for a non-numeric id and would abort construction of the
                // adapter.
                item.setProductId(Integer.valueOf(product.getId()));
                item.setPanic(product.isPanic());
                item.setGroupId(product.getGroupId());

                itemList.add(item);
                // displayProducts receives the same products in group order, and this builds the
                // flattened row order.
                displayProducts.add(product);
            }
            if (!hasPostMall) {
                feeRequest.setExpress(-2);
            }
            feeRequest.setItems(itemList);
            feeRequests.add(feeRequest);

            OrderFee.ItemsResult result = new OrderFee.ItemsResult();
            results.add(result);
        }

        orderFee.setItemsResult(results);
        // Sends the first fee request with the defaults above; its answer arrives through the
        // callback in refreshOrderFee and replaces the blank orderFee.
        refreshOrderFee();

        customFields = CustomFieldConfig.getOrderCustomFields(context);
        customFieldValues = new ArrayList<>();
        // Each group gets one empty value per configured field, capped at three. Example: two
        // configured fields and three groups give three lists of two empty strings each.
        if (customFields != null && customFields.size() > 0) {
            for (int i = 0; i < productGroups.size(); i++) {
                ArrayList<String> customList = new ArrayList<>();
                if (customFields.size() > 0) {
                    customList.add("");
                }
                if (customFields.size() > 1) {
                    customList.add("");
                }
                if (customFields.size() > 2) {
                    customList.add("");
                }
                customFieldValues.add(customList);
            }
        }
    }

    /**
     * Records which view and which group and column the next setCustomFieldText call writes to.
     * Only the most recent click is remembered.
     */
    private void setCustomFieldTarget(TextView customFieldView, int row, int column) {
        this.customFieldView = customFieldView;
        this.customFieldRow = row;
        this.customFieldColumn = column;
    }

    /**
     * Puts the mall title of the row's product into the group header. For ProductData this is its
     * mall title and for Item its title; any other type leaves the header text unchanged.
     */
    private void bindMallTitle(final ViewHolder holder, int position) {
        Object o = products.get(position);
        if (displayProducts != null) {
            o = displayProducts.get(position);
        }
        String title;
        if (o instanceof ProductData) {
            title = ((ProductData) o).getMallTitle();
        } else if (o instanceof Item) {
            title = ((Item) o).getTitle();
        } else {
            return;
        }

        holder.mallTitle.setText(title);

    }

    /**
     * Maps a flat row index to its group by walking the groups and counting rows. Example: with
     * group sizes 2 and 3, rows 0–1 belong to group 0 and rows 2–4 to group 1, so row 3 returns 1.
     * A row outside the range returns 0.
     */
    private int findGroupIndex(int currentIndex) {
        int index = 0;
        for (int i = 0; i < productGroups.size(); i++) {
            for (int j = 0; j < productGroups.get(i).size(); j++) {
                if (currentIndex == index) {
                    return i;
                }
                index++;
            }
        }
        return 0;
    }

    /**
     * Fills a group's extra block. Here position is the group index, not the row index. Each
     * section sets its visibility in both branches because the holder may have been used for
     * another group before.
     */
    private void bindFreight(final ViewHolder holder, final int position) {
        // The freight row is shown when any product in the whole order needs post, not only when a
        // product of this group does.
        boolean hasPostMall = false;
        for (ProductData productData : displayProducts) {
            if (productData.isNeedPost()) {
                hasPostMall = true;
                break;
            }
        }
        if (hasPostMall) {
            holder.freightLayout.setVisibility(View.VISIBLE);

            int express = feeRequests.get(position).getExpress();
            // An express of -1 (the fallback that setAddress uses for region templates that are
            // not free) draws the mode text in red; every other value uses the major colour.
            if (express == -1) {
                holder.expressType.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                holder.expressType.setTextColor(context.getResources().getColor(R.color.r_color_major));
            }


            List<FreightMode> modeList = freightModes.get(position);
            // The label comes from the mode whose express matches the request; if no mode matches,
            // the text keeps whatever this view showed before.
            for (FreightMode freightMode : modeList) {
                if (freightMode.getExpress() == express) {
                    holder.expressType.setText(freightMode.getAlias());
                }
            }

            // Only express 5 shows the self-fetch row, holding the delivery point chosen through
            // REQUEST_DELIVERY_POINT.
            if (express == 5) {
                holder.selfFetchLayout.setVisibility(View.VISIBLE);
                holder.fetchAddress.setText(feeRequests.get(position).getDeliveryPointName());
            } else {
                holder.selfFetchLayout.setVisibility(View.GONE);
            }
            // Tapping the self-fetch row opens the delivery point screen with the group index and
            // the mall of the group's first product. The result comes back through
            // setDeliveryPoint.
            holder.selfFetchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DeliveryPointActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("mall_id", productGroups.get(position).get(0).getMallId());
                    intent.putExtra("selected_id", feeRequests.get(position).getDeliveryPointId());
                    ((Activity) context).startActivityForResult(intent, OrderConfirmActivity.REQUEST_DELIVERY_POINT);
                }
            });
            holder.freightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chooser opens only when the group has more than one mode. Picking a mode
                    // stores its express in this group's request and requests the fee again.
                    if (freightModes.get(position) != null && freightModes.get(position).size() > 1) {
                        // select marks the mode whose express equals the request's current value;
                        // if none matches, the first item stays preselected.
                        int select = 0;
                        int i = 0;
                        final String[] items = new String[freightModes.get(position).size()];
                        for (FreightMode mode : freightModes.get(position)) {
                            items[i] = mode.getAlias();
                            if (mode.getExpress() == feeRequests.get(position).getExpress()) {
                                select = i;
                            }
                            i++;
                        }

                        AlertDialog dialog = new AlertDialog
                                .Builder(context, R.style.AppCompatAlertDialogStyle)
                                .setTitle(R.string.activity_order_confirm_dialog_title)
                                .setSingleChoiceItems(items, select, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        int express = freightModes.get(position).get(which).getExpress();
                                        feeRequests.get(position).setExpress(express);
                                        refreshOrderFee();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.receipt_dialog_cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss(); //什么也不干，关闭弹出框
                                    }
                                }).create();
                        dialog.show();
                    }
                }
            });
        } else {
            holder.freightLayout.setVisibility(View.GONE);
        }
        boolean integralPermit = false;
        // Integral is offered when it is enabled in resources, when the user is logged in if
        // fast_register is on, and when at least one product in the group permits integral
        // exchange.
        for (ProductData productData : productGroups.get(position)) {
            if (productData.isIntegralExchangePermit()) {
                integralPermit = true;
                break;
            }
        }
        // Integral
        if (context.getResources().getInteger(R.integer.integral_available) != 1 || //功能未打开
                (context.getResources().getInteger(R.integer.fast_register) == 1
                        && TextUtils.isEmpty(AccountManager.getInstance().getUserId(context))) || //快速注册环境并且用户未登录
                !integralPermit
                ) {
            holder.integralLayout.setVisibility(View.GONE);
            holder.integralRuleLayout.setVisibility(View.GONE);
        } else {
            holder.integralLayout.setVisibility(View.VISIBLE);
            holder.integralRuleLayout.setVisibility(View.VISIBLE);
            // The listener is removed first so that the setChecked calls below do not fire a
            // listener left from an earlier binding and start an unwanted fee refresh.
            holder.integralSwitch.setOnCheckedChangeListener(null);
            if (feeRequests.get(position).isIntegralSwitch()) {
                holder.integralSwitch.setChecked(true);
                holder.integralUsed.setVisibility(View.VISIBLE);
                holder.integralRuleLayout.setVisibility(View.VISIBLE);
                // The used and rule texts come from the last orderFee: the group's maximum
                // integral, plus the order's total integral, its integral-per-yuan rate and the
                // group's available integral.
                holder.integralUsed.setText(String.format(context.getString(R.string.pro_activity_order_confirm_adapter_integral_used),orderFee.getItemsResult().get(position).getMaxIntegral()));
                holder.integralRule.setText(String.format(context.getString(R.string.pro_activity_order_confirm_adapter_integral_rule),orderFee.getTotalIntegral(),orderFee.getIntegralForOneYuan(),orderFee.getItemsResult().get(position).getAvailableIntegral()));
                holder.integralSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        feeRequests.get(position).setIntegralSwitch(isChecked);
                        refreshOrderFee();
                    }
                });
            } else {
                holder.integralSwitch.setChecked(false);
                // When the order has integral but none of it is usable for this group, the rule
                // row is hidden and the not-supported text is shown, and the listener flips any
                // attempt to turn the switch on back to off.
                if (orderFee.getTotalIntegral() > 0 && (orderFee.getItemsResult().get(position).getAvailableIntegral() == 0)) {
                    holder.integralRuleLayout.setVisibility(View.GONE);
                    holder.integralUsed.setText(context.getString(R.string.pro_activity_order_confirm_adapter_integral_no_support_show));
                    holder.integralSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            buttonView.setChecked(false);
                        }
                    });
                } else {
                    holder.integralUsed.setVisibility(View.GONE);
                    holder.integralRuleLayout.setVisibility(View.GONE);
                    holder.integralSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            feeRequests.get(position).setIntegralSwitch(isChecked);
                            refreshOrderFee();
                        }
                    });
                }

            }
        }
        boolean balancePermit = false;
        // Balance is offered when it is enabled, the same login condition as integral holds, and
        // at least one product in the group does not hide balance pay.
        for (ProductData productData : productGroups.get(position)) {
            if (!productData.isHideBalancePay()) {
                balancePermit = true;
                break;
            }
        }
        // Balance
        if (context.getResources().getInteger(R.integer.balance_available) != 1 ||
                (context.getResources().getInteger(R.integer.fast_register) == 1
                        && TextUtils.isEmpty(AccountManager.getInstance().getUserId(context))) || //快速注册环境并且用户未登录
                !balancePermit) {
            holder.balanceLayout.setVisibility(View.GONE);
        } else {
            holder.balanceLayout.setVisibility(View.VISIBLE);
            holder.balanceSwitch.setOnCheckedChangeListener(null);
            if (feeRequests.get(position).isBalanceSwitch()) {
                holder.balanceSwitch.setChecked(true);
                holder.balanceUsed.setVisibility(View.VISIBLE);
                // Fee amounts are divided by 100 for display, so a max balance of 1250 is
                // formatted as 12.5.
                holder.balanceUsed.setText(String.format(context.getString(R.string.pro_activity_order_confirm_adapter_balance_used),orderFee.getItemsResult().get(position).getMaxBalance() / 100f));
            } else {
                holder.balanceSwitch.setChecked(false);
                holder.balanceUsed.setVisibility(View.GONE);
            }
            holder.balanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    feeRequests.get(position).setBalanceSwitch(isChecked);
                    refreshOrderFee();
                }
            });
        }

        // Voucher
        if (productGroups.get(0).get(0).getGroupId() != 0 || //非普通商品
                (context.getResources().getInteger(R.integer.fast_register) == 1
                        && TextUtils.isEmpty(AccountManager.getInstance().getUserId(context))) //快速注册环境并且用户未登录
                ) {
            holder.voucherLayout.setVisibility(View.GONE);
        } else {
            holder.voucherLayout.setVisibility(View.VISIBLE);
            // With vouchers available, the count is shown, and the value is shown only when the
            // largest voucher fee is above zero. With none available, the value field shows the
            // no-voucher text in the hint colour.
            if (orderFee.getItemsResult().get(position).getAvailableVoucherCount() > 0) {
                holder.voucherCount.setVisibility(View.VISIBLE);
                holder.voucherCount.setText(String.format(context.getString(R.string.pro_activity_order_confirm_adapter_available_voucher_count),orderFee.getItemsResult().get(position).getAvailableVoucherCount()));
                if (orderFee.getItemsResult().get(position).getMaxVoucherFee() > 0) {
                    holder.voucherValue.setVisibility(View.VISIBLE);
                    holder.voucherValue.setText(String.format(context.getString(R.string.pro_activity_order_confirm_adapter_voucher_price),orderFee.getItemsResult().get(position).getMaxVoucherFee() / 100f));
                    PriceUtils.applyPriceStyle(holder.voucherValue);
                    holder.voucherValue.setTextColor(context.getResources().getColor(R.color.normal_font_color));
                } else {
                    holder.voucherValue.setVisibility(View.GONE);
                }
            } else {
                holder.voucherCount.setVisibility(View.GONE);
                holder.voucherValue.setVisibility(View.VISIBLE);
                holder.voucherValue.setText(R.string.pro_activity_order_confirm_adapter_no_voucher);
                holder.voucherValue.setTextColor(context.getResources().getColor(R.color.normal_hint_color));
            }

            holder.voucherLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrderVoucherListActivity.class);
                    intent.putExtra("product_position", position);
                    intent.putExtra("voucher_id", feeRequests.get(position).getVoucherId());
                    intent.putExtra("mall_id", productGroups.get(position).get(0).getMallId());
                    // The voucher screen returns via REQUEST_VOUCHER with product_position, which
                    // setVoucher uses as the group index.
                    intent.putParcelableArrayListExtra("products", feeRequests.get(position).getItems());
                    ((Activity) context).startActivityForResult(intent, OrderConfirmActivity.REQUEST_VOUCHER);
                }
            });
        }

        // VIP
        if (orderFee.getItemsResult().get(position).getLevelDiscountFee() > 0) {
            holder.vipDiscountLayout.setVisibility(View.VISIBLE);
            holder.vipDiscountValue.setText(String.format(context.getString(R.string.activity_my_order_vip), PriceUtils.formatPrice(orderFee.getItemsResult().get(position).getLevelDiscountFee())));
            PriceUtils.formatFeeView(holder.vipDiscountValue);
        } else {
            holder.vipDiscountLayout.setVisibility(View.GONE);
        }

        // The summary counts units rather than products. Example: counts 2 and 3 give 5.
        int productCount = 0;
        for (ProductData productData : productGroups.get(position)) {
            productCount += productData.getCount();
        }
        String summaryInfoCache  = String.format(context.getString(R.string.activity_my_order_summary_info),
                productCount,
                PriceUtils.formatPrice(orderFee.getItemsResult().get(position).getRealPrice()),
                orderFee.getItemsResult().get(position).getFreightFee() / 100f);
        String summaryInfo = PriceUtils.formatPriceText(context,summaryInfoCache);
        int color = context.getResources().getColor(R.color.text_color_high_light);
        String priceUnit = context.getResources().getString(R.string.money_unit);
        SpannableString sp = new SpannableString(summaryInfo);
        // Highlights from the money unit through two characters after the first dot. Example: with
        // unit U in "5 items U12.50 ...", the span covers "U12.50". It is clipped to the string
        // length and skipped when the unit is empty, missing or not before a dot.
        int start = summaryInfo.indexOf(priceUnit);
        int end = summaryInfo.indexOf(".");
        if (!TextUtils.isEmpty(priceUnit) && start >= 0 && start < end && end > start && end < summaryInfo.length()) {
            end = end + 3;
            if (end > summaryInfo.length()) {
                end = summaryInfo.length();
            }
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            sp.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.productDetailInfo.setText(sp);
        PriceUtils.formatSummaryView(holder.productDetailInfo, sp);
        // The additional fee row appears only for a positive fee, labelled with the alias the
        // server returned.
        if (orderFee.getItemsResult().get(position).getAdditionalFee() > 0) {
            holder.additionFeeArea.setVisibility(View.VISIBLE);
            holder.additionFeeName.setText(orderFee.getItemsResult().get(position).getAdditionalFeeAlias());
            holder.additionFeePrice.setText(String.format(context.getString(R.string.product_price),
                    PriceUtils.formatPrice(orderFee.getItemsResult().get(position).getAdditionalFee())));
            PriceUtils.formatFeeView(holder.additionFeePrice);
        } else {
            holder.additionFeeArea.setVisibility(View.GONE);
        }

    }

    /**
     * Gives every mode of the group that has no alias the generic name for its express value, so
     * template and fallback modes have text for the freight row and the chooser.
     */
    private void fillFreightAlias(int position) {
        List<FreightMode> modeList = freightModes.get(position);
        for (FreightMode mode : modeList) {
            if (TextUtils.isEmpty(mode.getAlias())) {
                mode.setAlias(DeliveryTypeNames.getDeliveryTypeName(context,mode.getExpress()));
            }
        }
    }

    /**
     * Binds the fields of a single product row. Unlike bindFreight, this runs for every row and
     * takes the row index.
     */
    private void bindProduct(final ViewHolder holder, int position) {
        ProductData product = displayProducts.get(position);
        String icon = product.getImageUrl();
        String title = product.getTitle();
        int number = product.getCount();
        long price = product.getPrice();
        String attr = product.getAttrContent();
        String label = product.getLabel();


        // The limit label appears only for limit-buy products with a positive limit number,
        // followed by the product's unit.
        if (product.isLimitBuy() && product.getLimitBuyNumber() > 0) {
            holder.limitBuyLabel.setVisibility(View.VISIBLE);
            holder.limitBuyLabel.setText(String.format(context.getString(R.string.cart_limit_buy),product.getLimitBuyNumber()));
            PriceUtils.applyUnit(holder.limitBuyLabel,product.getUnit());
        } else {
            holder.limitBuyLabel.setVisibility(View.GONE);
        }

        holder.price.setVisibility(View.VISIBLE);
        holder.price.setText(String.format(context.getString(R.string.activity_my_order_product_price),
                PriceUtils.formatPrice(price)));
        PriceUtils.applyPriceStyle(holder.price);

        // Loads the image resized to 86 by 86 and shows def_item until it arrives.
        Picasso.with(context).load(ImageUrlUtils.getResizedUrl(context, icon, 86, 86)).placeholder(R.mipmap.def_item).into(holder.icon);

        holder.title.setText(title);
        holder.number.setText(String.format(context.getString(R.string.activity_my_order_product_no), number));

        holder.attr.setText(attr);

        // A label that matches none of the five known strings keeps whatever background the view
        // already had.
        if (TextUtils.isEmpty(label)) {
            holder.label.setVisibility(View.GONE);
        } else {
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(label);
            if (TextUtils.equals(label, context.getResources().getString(R.string.product_subscript_hot))) {
                holder.label.setBackgroundColor(context.getResources().getColor(R.color.hot_sale));
            } else if (TextUtils.equals(label, context.getResources().getString(R.string.product_subscript_panic))) {
                holder.label.setBackgroundColor(context.getResources().getColor(R.color.scare_buying));
            } else if (TextUtils.equals(label, context.getResources().getString(R.string.product_subscript_recommend))) {
                holder.label.setBackgroundColor(context.getResources().getColor(R.color.recommend));
            } else if (TextUtils.equals(label, context.getResources().getString(R.string.product_subscript_special))) {
                holder.label.setBackgroundColor(context.getResources().getColor(R.color.special_offer));
            } else if (TextUtils.equals(label, context.getResources().getString(R.string.product_prepare_stock))) {
                holder.label.setBackgroundColor(context.getResources().getColor(R.color.prepare_stock));
            }
        }
    }

    /**
     * Builds the request from clones of every group's request, so all groups are sent on every
     * change. The express rewrite is applied to the clones, not to feeRequests.
     */
    private void refreshOrderFee() {
        List<ReqOrderFee> feeRequests = new ArrayList<>();

        for (ReqOrderFee feeRequest : this.feeRequests) {
            ReqOrderFee request = feeRequest.clone();
            // Express values below -1, such as the -10 and -2 defaults, are sent as 0; -1 and
            // higher values are sent as stored.
            if (request.getExpress() < -1) {
                request.setExpress(0);
            }
            feeRequests.add(request);
        }
        BusinessApi.getInstance().getOrderFee(userId, feeRequests, new BusinessApi.ApiCallback<OrderFee>() {
            @Override
            public void onSuccess(OrderFee fee) {
                // A null fee is ignored and the previous orderFee stays in place. Otherwise the
                // whole list is redrawn before the listener hears of the new fee.
                if (fee != null) {
                    orderFee = fee;
                    notifyDataSetChanged();

                    if (feeListener != null) {
                        feeListener.onFeeUpdated(orderFee);
                    }
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                try {
                    // The failure message is parsed as JSON. For this error code, the activity
                    // shows a toast and closes. Any other failure, JSON or not, is shown to the
                    // user.
                    if ("42034".equals(new JSONObject(String.valueOf(throwable.getMessage())).optString("errorCode"))) {
                        LogUtils.showToastRes(context, R.string.panic_buy_error);
                        ((Activity) context).finish();
                    } else {
                        LogUtils.showError(context, throwable);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.showError(context, throwable);
                }
            }
        });
    }

    /**
     * Returns the fee from the latest successful response, or the blank per-group placeholder if
     * none has arrived yet.
     */
    public OrderFee getOrderFee() {
        return orderFee;
    }

    /**
     * Maps each configured field key to this group's value, in configured order; position is a
     * group index. Returns an empty map when no fields are configured.
     */
    public LinkedHashMap<String, String> getCustomFieldMap(int position) {
        LinkedHashMap<String, String> customFieldMaps = new LinkedHashMap<>();
        if (customFieldValues != null && customFieldValues.size() > 0) {
            for (int i = 0; i < customFieldValues.get(position).size(); i++) {
                customFieldMaps.put(customFields.get(i).getKey(), customFieldValues.get(position).get(i));
            }
        }
        return customFieldMaps;
    }

    /**
     * Applies one delivery window to every group's request, then requests the fee once for all of
     * them.
     */
    public void setDeliveryTime(long start,long end) {
        for (ReqOrderFee feeRequest : feeRequests) {
            feeRequest.setDeliveryStartTime(start);
            feeRequest.setDeliveryEndTime(end);
        }
        refreshOrderFee();
    }

    public void setFeeListener(FeeListener listener) {
        this.feeListener = listener;
    }

    /**
     * Stores the chosen point for the given group and only redraws, so the fee is not requested
     * again here.
     */
    public void setDeliveryPoint(DeliveryPoint point, int position) {
        feeRequests.get(position).setDeliveryPointId(point.getObjectId());
        feeRequests.get(position).setDeliveryPointName(point.getName());
        notifyDataSetChanged();
    }

    /**
     * A null address only resets the counters and leaves the requests and modes as they were.
     */
    public void setAddress(Address address) {
        // Both counters restart here because every address change starts a new round of template
        // loads.
        pendingFreightCount = 0;
        loadedFreightCount = 0;

        if (address != null) {
            this.address = address;
            // Every group's request takes the new zone code and address id before any template
            // load or refresh.
            for (ReqOrderFee feeRequest : feeRequests) {
                feeRequest.setZoneCode(this.address.getZoneCode());
                feeRequest.setAddressId(this.address.getId());
            }
            for (int i = 0; i < productGroups.size(); i++) {
                // The group's first product decides its path. Post type 2 gets a single express 3
                // mode and no template request; other groups load their freight template if they
                // have an id.
                int postType = productGroups.get(i).get(0).getPostType();
                if (postType == 2) {
                    freightModes.get(i).clear();
                    FreightMode mode = new FreightMode();
                    mode.setExpress(3);
                    mode.setAlias(DeliveryTypeNames.getDeliveryTypeName(context,3));
                    freightModes.get(i).add(mode);
                    feeRequests.get(i).setExpress(3);
                    // A post-type 2 group refreshes here only when it is the last group and
                    // template loads are pending; the fee is then fetched both here and again
                    // when they finish.
                    if (i == productGroups.size() - 1 && pendingFreightCount > 0) {
                        refreshOrderFee();
                    }
                } else {
                    final String freightId = productGroups.get(i).get(0).getFreightId();
                    if (!TextUtils.isEmpty(freightId)) {
                        // Each group that has a freight id adds one pending template load. When
                        // the successful answers reach the pending count, the fee is requested
                        // again.
                        pendingFreightCount++;
                        final int position = i;
                        BusinessApi.getInstance().getFreightTemplate(freightId, new BusinessApi.ApiCallback<Freight>() {
                            @Override
                            public void onSuccess(Freight freight) {
                                LogUtils.log("getFreightTemplate freight : " + freight);
                                loadedFreightCount++;
                                freightModes.get(position).clear();
                                // A region-supporting template yields the modes for the address
                                // zone code; any other template yields its full mode list.
                                if (freight.isRegionSupport()) {
                                    freightModes.get(position).addAll(freight.getModeList(String.valueOf(OrderConfirmAdapter.this.address.getZoneCode())));
                                } else {
                                    for (FreightMode mode : freight.getFreightModes()) {
                                        freightModes.get(position).add(mode);
                                    }
                                }

                                // No mode available: add a fallback one
                                if (freightModes.get(position).isEmpty()) {
                                    FreightMode mode = new FreightMode();
                                    // The fallback is express -1 (drawn in red) when the template
                                    // supports regions and is not free; otherwise it is -10.
                                    if (freight.isRegionSupport() && !freight.isFree()) {
                                        mode.setExpress(-1);
                                        freightModes.get(position).add(mode);
                                    } else {
                                        mode.setExpress(-10);
                                        freightModes.get(position).add(mode);
                                    }
                                }
                                fillFreightAlias(position);
                                // The group's request switches to the first available mode,
                                // replacing any earlier choice.
                                feeRequests.get(position).setExpress(freightModes.get(position).get(0).getExpress());
                                if (loadedFreightCount == pendingFreightCount) {
                                    refreshOrderFee();
                                }

                            }

                            @Override
                            public void onFail(Throwable throwable) {
                                // A failed load is only logged. loadedFreightCount does not
                                // advance, so the template callbacks of this round do not reach
                                // the refresh.
                                LogUtils.log("getFreightTemplate throwable : " + throwable.getMessage());
                            }
                        });
                    }
                }
            }
            // With no template to wait for, the fee is fetched once for the new address here.
            if (pendingFreightCount == 0) {
                refreshOrderFee();
            }
        }

    }

    /**
     * Writes the returned text into the view and the value slot that the last setCustomFieldTarget
     * recorded, so that call has to come first.
     */
    public void setCustomFieldText(String customText) {
        customFieldView.setText(customText);
        customFieldValues.get(customFieldRow).set(customFieldColumn,customText);
    }

    /**
     * A voucher id can belong to only one group. Example: group 0 holds "v1" and v1 is chosen for
     * group 1; group 0 becomes "" and group 1 gets "v1", then the fee is requested.
     */
    public void setVoucher(String voucherId, int position) {
        for (ReqOrderFee feeRequest : feeRequests) {
            if (feeRequest.getVoucherId() != null && feeRequest.getVoucherId().equals(voucherId)) {
                feeRequest.setVoucherId("");
            }
        }
        feeRequests.get(position).setVoucherId(voucherId);
        refreshOrderFee();
    }

    /**
     * Returns the live list, so changes the caller makes show up in later fee requests.
     */
    public List<ReqOrderFee> getFeeRequests() {
        return feeRequests;
    }

    /**
     * Returns the live grouping, in the same order as the fee requests.
     */
    public List<List<ProductData>> getProductGroups() {
        return productGroups;
    }

    /**
     * Scans the groups in order and stops at the first required field left empty, showing a toast
     * with that field's name. Returns true when no fields are configured.
     */
    public boolean checkCustomFields() {
        for (int i = 0; i < customFieldValues.size(); i++) {
            for (int j = 0; j < customFieldValues.get(i).size(); j++) {
                if (customFields.get(j).isRequire() && TextUtils.isEmpty(customFieldValues.get(i).get(j))) {
                    LogUtils.showToast(context, String.format(context.getString(R.string.custom_field_miss_input), customFields.get(j).getText()));
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int getCount() {
        // displayProducts is set in the constructor and never cleared, so the count is the total
        // number of grouped rows.
        return displayProducts != null ? displayProducts.size() : products.size();
    }

    @Override
    public Object getItem(int position) {
        return displayProducts != null ? displayProducts.get(position) : products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mbusiness_item_order_product, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_order_product_icon);
            holder.title = (TextView) convertView.findViewById(R.id.item_order_product_title);
            holder.number = (TextView) convertView.findViewById(R.id.item_order_product_no);
            holder.price = (TextView) convertView.findViewById(R.id.item_order_product_price);
            holder.label = (TextView) convertView.findViewById(R.id.product_label);
            holder.attr = (TextView) convertView.findViewById(R.id.item_order_product_attr);
            holder.extraLayout = (LinearLayout) convertView.findViewById(R.id.extra_layout);
            holder.additionFeeArea = convertView.findViewById(R.id.addition_fee_area);
            holder.additionFeeName = (TextView) convertView.findViewById(R.id.addition_fee_name);
            holder.additionFeePrice = (TextView) convertView.findViewById(R.id.addition_fee_price);
            holder.voucherLayout = (RelativeLayout) convertView.findViewById(R.id.voucher_layout);
            holder.voucherCount = (TextView) convertView.findViewById(R.id.order_voucher_count);
            holder.voucherValue = (TextView) convertView.findViewById(R.id.order_voucher_value);
            holder.vipDiscountLayout = (RelativeLayout) convertView.findViewById(R.id.vip_order_discount_layout);
            holder.vipDiscountValue = (TextView) convertView.findViewById(R.id.vip_order_discount_value);

            holder.integralLayout = (RelativeLayout) convertView.findViewById(R.id.integral_layout_0);
            holder.integralRuleLayout = (RelativeLayout) convertView.findViewById(R.id.integral_layout_2);
            holder.integralSwitch = (SwitchCompat) convertView.findViewById(R.id.integral_switch);
            holder.integralRule = (TextView) convertView.findViewById(R.id.integral_rule);
            holder.integralUsed = (TextView) convertView.findViewById(R.id.integral_used);

            holder.balanceLayout = (RelativeLayout) convertView.findViewById(R.id.balance_layout_0);
            holder.balanceSwitch = (SwitchCompat) convertView.findViewById(R.id.balance_switch);
            holder.balanceUsed = (TextView) convertView.findViewById(R.id.balance_used);

            holder.expressType = (TextView) convertView.findViewById(R.id.express_type);
            holder.freightLayout = (RelativeLayout) convertView.findViewById(R.id.freight_layout);
            holder.selfFetchLayout = (RelativeLayout) convertView.findViewById(R.id.self_fetch_layout);
            holder.fetchAddress = (TextView) convertView.findViewById(R.id.fetch_address);
            holder.productDetailInfo = (TextView) convertView.findViewById(R.id.product_detail_info);
            holder.mallLayout = (RelativeLayout) convertView.findViewById(R.id.mall_layout);
            holder.mallTitle = (TextView) convertView.findViewById(R.id.mall_title);
            holder.limitBuyLabel = (TextView) convertView.findViewById(R.id.product_limit_buy);
            holder.customTxtArea1 = convertView.findViewById(R.id.custom_txt_area1);
            holder.customTxt1 = (TextView) convertView.findViewById(R.id.custom_txt1);
            holder.customTxtTitle1 = (TextView) convertView.findViewById(R.id.custom_txt_title1);
            holder.customTxtArea2 = convertView.findViewById(R.id.custom_txt_area2);
            holder.customTxt2 = (TextView) convertView.findViewById(R.id.custom_txt2);
            holder.customTxtTitle2 = (TextView) convertView.findViewById(R.id.custom_txt_title2);
            holder.customTxtArea3 = convertView.findViewById(R.id.custom_txt_area3);
            holder.customTxt3 = (TextView) convertView.findViewById(R.id.custom_txt3);
            holder.customTxtTitle3 = (TextView) convertView.findViewById(R.id.custom_txt_title3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindProduct(holder, position);

        ProductData productCurrent, productNext;
        productCurrent = displayProducts.get(position);
        // Each row is compared with the next: post type 2 rows by mall id, other rows by mall id
        // plus freight id. A different key on the next row, or being the final row, ends the group
        // and shows the extra block.
        if (position + 1 < displayProducts.size()) {
            productNext = displayProducts.get(position + 1);
            if (productCurrent.getPostType() == 2) {
                if (productCurrent.getMallId().equals(productNext.getMallId())) {
                    holder.extraLayout.setVisibility(View.GONE);
                } else {
                    holder.extraLayout.setVisibility(View.VISIBLE);
                    bindFreight(holder, findGroupIndex(position));
                }
            } else {
                if ((productCurrent.getMallId() + productCurrent.getFreightId()).equals(productNext.getMallId() + productNext.getFreightId())) {
                    holder.extraLayout.setVisibility(View.GONE);
                } else {
                    holder.extraLayout.setVisibility(View.VISIBLE);
                    bindFreight(holder, findGroupIndex(position));
                }
            }

        } else {
            holder.extraLayout.setVisibility(View.VISIBLE);
            bindFreight(holder, findGroupIndex(position));
        }

        // The header shows on row 0 or when the previous row's key differs. Example: rows with
        // keys m1f1, m1f1, m1f2 show headers on rows 0 and 2.
        if (position == 0) {
            holder.mallLayout.setVisibility(View.VISIBLE);
            bindMallTitle(holder, position);
        } else {
            ProductData productPrevious;
            productPrevious = displayProducts.get(position - 1);
            if (productCurrent.getPostType() == 2) {
                if (productCurrent.getMallId().equals(productPrevious.getMallId())) {
                    holder.mallLayout.setVisibility(View.GONE);
                } else {
                    holder.mallLayout.setVisibility(View.VISIBLE);
                    bindMallTitle(holder, position);
                }
            } else {
                if ((productCurrent.getMallId() + productCurrent.getFreightId()).equals(productPrevious.getMallId() + productPrevious.getFreightId())) {
                    holder.mallLayout.setVisibility(View.GONE);
                } else {
                    holder.mallLayout.setVisibility(View.VISIBLE);
                    bindMallTitle(holder, position);
                }
            }

        }

        // All three areas are hidden first, so a recycled row does not keep slots from its earlier
        // binding.
        holder.customTxtArea1.setVisibility(View.GONE);
        holder.customTxtArea2.setVisibility(View.GONE);
        holder.customTxtArea3.setVisibility(View.GONE);

        if (customFields != null && customFields.size() != 0) {
            if (customFields.size() > 0) {
                holder.customTxtArea1.setVisibility(View.VISIBLE);
                holder.customTxtTitle1.setText(customFields.get(0).getText());
                // The values are read by group, so every row of a group shows the same text, while
                // only the extra block's rows are visible.
                holder.customTxt1.setText(customFieldValues.get(findGroupIndex(position)).get(0));
                holder.customTxtArea1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, InputCustomFieldActivity.class);
                        intent.putExtra(InputCustomFieldActivity.EXTRA_TEXT, holder.customTxt1.getText().toString());
                        intent.putExtra(InputCustomFieldActivity.EXTRA_TITLE, holder.customTxtTitle1.getText().toString());
                        intent.putExtra(InputCustomFieldActivity.EXTRA_LENGTH, 100);
                        // The target is recorded on click so that setCustomFieldText, called after
                        // REQUEST_CUSTOM_FIELD returns, writes into this group and column.
                        setCustomFieldTarget(holder.customTxt1, findGroupIndex(position), 0);
                        ((Activity) context).startActivityForResult(intent, OrderConfirmActivity.REQUEST_CUSTOM_FIELD);
                    }
                });
            }
            if (customFields.size() > 1) {
                holder.customTxtArea2.setVisibility(View.VISIBLE);
                holder.customTxtTitle2.setText(customFields.get(1).getText());
                holder.customTxt2.setText(customFieldValues.get(findGroupIndex(position)).get(1));
                holder.customTxtArea2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, InputCustomFieldActivity.class);
                        intent.putExtra(InputCustomFieldActivity.EXTRA_TEXT, holder.customTxt2.getText().toString());
                        intent.putExtra(InputCustomFieldActivity.EXTRA_TITLE, holder.customTxtTitle2.getText().toString());
                        intent.putExtra(InputCustomFieldActivity.EXTRA_LENGTH, 100);
                        setCustomFieldTarget(holder.customTxt2, findGroupIndex(position), 1);
                        ((Activity) context).startActivityForResult(intent, OrderConfirmActivity.REQUEST_CUSTOM_FIELD);
                    }
                });
            }
            if (customFields.size() > 2) {
                holder.customTxtArea3.setVisibility(View.VISIBLE);
                holder.customTxtTitle3.setText(customFields.get(2).getText());
                holder.customTxt3.setText(customFieldValues.get(findGroupIndex(position)).get(2));
                holder.customTxtArea3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, InputCustomFieldActivity.class);
                        intent.putExtra(InputCustomFieldActivity.EXTRA_TEXT, holder.customTxt3.getText().toString());
                        intent.putExtra(InputCustomFieldActivity.EXTRA_TITLE, holder.customTxtTitle3.getText().toString());
                        intent.putExtra(InputCustomFieldActivity.EXTRA_LENGTH, 100);
                        setCustomFieldTarget(holder.customTxt3, findGroupIndex(position), 2);
                        ((Activity) context).startActivityForResult(intent, OrderConfirmActivity.REQUEST_CUSTOM_FIELD);
                    }
                });
            }
        } else {
            // With no configured fields, the stale texts are cleared even though their areas stay
            // hidden.
            holder.customTxt1.setText("");
            holder.customTxt2.setText("");
            holder.customTxt3.setText("");
        }


        return convertView;
    }

    /**
     * Called after each successful fee response, once orderFee has been replaced and the list has
     * been notified.
     */
    public interface FeeListener {
        void onFeeUpdated(OrderFee fee);
    }
}
