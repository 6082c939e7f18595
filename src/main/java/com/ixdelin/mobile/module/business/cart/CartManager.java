/*
 * Singleton that reprices the locally stored cart against the server and passes the results to the
 * two cart fragments. refresh reads items from CartStorage, asks BusinessApi for products by those
 * ids, and copies price, stock, limits, labels and other fields from each matching Product onto
 * the stored ProductData. It saves each item back with updateItem, then splits all items by
 * postType into a normal list and a mall list. The count listener gets both sizes. Both fragments
 * must be registered before a successful response arrives. Failed requests change nothing.
 */
package com.ixdelin.mobile.module.business.cart;

import android.content.Context;
import android.text.TextUtils;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductAttrs;
import com.ixdelin.mobile.module.common.util2.MemberPriceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class CartManager {
    /**
     * Created on the first getInstance call and shared after that.
     */
    private static CartManager instance;
    private CartCountListener countListener;
    private com.ixdelin.mobile.module.business.fragments.MallCartFragment mallFragment;
    private com.ixdelin.mobile.module.business.fragments.NormalCartFragment normalFragment;

    private CartManager() {
    }

    public static CartManager getInstance() {
        if (instance == null) {
            instance = new CartManager();
        }
        return instance;
    }

    public void refresh(final Context context) {

        // These same ProductData objects are updated in place and later split between the
        // fragments.
        final ArrayList<ProductData> items = (ArrayList<ProductData>) CartStorage.getInstance(context).getItems();
        int[] ids = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            // Ids are stored as strings and parsed here; a non-numeric id throws
            // NumberFormatException before any request is sent.
            ids[i] = Integer.valueOf(items.get(i).getId());
        }
        BusinessApi.getInstance().getCartProducts(ids, new BusinessApi.ApiCallback<MaxResponse<Product>>() {
            @Override
            public void onSuccess(MaxResponse<Product> response) {
                if (response != null && response.getResults() != null) {
                    // Each cart item is matched to the first returned Product with the same id.
                    // Items with no match keep their stored values but still go to the fragments.
                    for (int i = 0; i < items.size(); i++) {
                        final ProductData productData = items.get(i);
                        for (Product product : response.getResults()) {
                            if (product.getId().equals(productData.getId())) {

                                // An item with a custom attribute key is priced from its variant.
                                // The key is split on dots into attribute values with empty names,
                                // so "red.XL" gives two values, red and XL. That set is then found
                                // with indexOf, so matching depends on ProductAttrs.equals.
                                if (!TextUtils.isEmpty(productData.getCustomAttrKey())) {
                                    ProductAttrs productAttrs = new ProductAttrs();
                                    for (String value : Arrays.asList(productData.getCustomAttrKey().split("\\."))) {
                                        productAttrs.addAttr("", value);
                                    }
                                    int index = product.getCustomAttrs().indexOf(productAttrs);
                                    // A found variant supplies its own price and stock and turns
                                    // stock control on; a missing variant falls back to the
                                    // product-level price, stock and stock control.
                                    if (index >= 0) {
                                        ProductAttrs attr = product.getCustomAttrs().get(index);
                                        productData.setPrice(MemberPriceUtils.getMemberPrice(context, product.getMemberPriceMap(), attr.getPrice()));
                                        productData.setStock(attr.getStock());
                                        productData.setStockControl(1);
                                    } else {
                                        productData.setPrice(MemberPriceUtils.getMemberPrice(context, product.getMemberPriceMap(), product.getPrice()));
                                        productData.setStock(product.getStock());
                                        productData.setStockControl(product.getStockControl());
                                    }
                                } else {
                                    productData.setPrice(MemberPriceUtils.getMemberPrice(context, product.getMemberPriceMap(), product.getPrice()));
                                    productData.setStock(product.getStock());
                                    productData.setStockControl(product.getStockControl());
                                }
                                productData.setOriginalPrice(product.getOriginalPrice());
                                if (product.getCategories() != null) {
                                    ArrayList<String> types = new ArrayList<>();
                                    for (Product.Category category : product.getCategories()) {
                                        types.add(category.getName());
                                    }
                                    productData.setType(types);
                                }

                                productData.setIntegralExchangePermit(product.isIntegralExchangePermit());
                                productData.setIntegralExchangeScale(product.getIntegralExchangeScale());
                                productData.setFreightId(product.getFreightId());
                                productData.setNeedPost(product.isNeedPost());
                                // Expired or invalid products are marked invalid; all others are
                                // marked valid again, so a product can come back.
                                if (product.isExpire() || !product.isValid()) {
                                    productData.setValid(false);
                                } else {
                                    productData.setValid(true);
                                }
                                // 判断商品是否正在特卖(正在促销)
                                if (ProductHelper.isPanicAvailable(product)) {
                                    productData.setPanic(true);
                                    productData.setPrice(product.getPanicPrice());
                                    productData.setStockControl(1);
                                    productData.setStock(product.getPanicCount());
                                    // 设置限购为单个用户限购的数量
                                    productData.setLimitBuy(true);
                                    productData.setLimitBuyNumber(product.getSingleUserLimitCount());
                                } else {
                                    productData.setPanic(false);
                                    productData.setLimitBuy(product.isLimitBuy());
                                    productData.setLimitBuyNumber(product.getLimitBuyNumber());
                                }
                                // 若库存不足，使用库存替换购物车选择数量
                                if (productData.getStockControl() == 1 && productData.getCount() > productData.getStock()) {
                                    productData.setCount(productData.getStock());
                                }
                                // 保证起购数有效性
                                productData.setMinBuyNumber(product.getMinBuyNumber() < 1 ? 1 : product.getMinBuyNumber());
                                // 保证递增数量有效性
                                productData.setAddNumber(product.getAddNumber() < 1 ? 1 : product.getAddNumber());
                                // 若购物车的当前数量不满足起购和递增的条件,则向下取整
                                if (productData.getCount() - productData.getMinBuyNumber() > 0) {
                                    int rest = (productData.getCount() - productData.getMinBuyNumber()) % productData.getAddNumber();
                                    productData.setCount(productData.getCount() - rest);
                                }
                                productData.setHideBalancePay(product.isHideBalancePay());
                                productData.setPostType(product.getPostType());
                                productData.setMallScope(product.getMall());
                                productData.setSerialNumber(product.getSerialNumber());
                                productData.setAdditionalFee(product.getAdditionalFee());

                                // Subscript codes 1 to 4 set a label string; any other code leaves
                                // the label as it was.
                                switch (product.getSubscript()) {
                                    case 1:
                                        productData.setLabel(context.getString(R.string.product_subscript_hot));
                                        break;
                                    case 2:
                                        productData.setLabel(context.getString(R.string.product_subscript_panic));
                                        break;
                                    case 3:
                                        productData.setLabel(context.getString(R.string.product_subscript_recommend));
                                        break;
                                    case 4:
                                        productData.setLabel(context.getString(R.string.product_subscript_special));
                                        break;
                                }
                                productData.setUnit(product.getUnit());
                                // Each matched item is saved on its own; every updateItem rewrites
                                // the whole stored list and notifies the storage listeners.
                                CartStorage.getInstance(context).updateItem(productData);
                                // Stops at the first Product with this id.
                                break;
                            }
                        }
                    }
                    // postType 2 marks mall items. Their mall ids go into a set, which removes
                    // duplicates, for the mall fragment; every other postType is a normal item.
                    final ArrayList<ProductData> normalItems = new ArrayList<>();
                    final ArrayList<ProductData> mallItems = new ArrayList<>();
                    final HashSet<String> mallIds = new HashSet<>();
                    for (ProductData item : items) {
                        if (item.getPostType() != 2) {
                            normalItems.add(item);
                        } else {
                            mallItems.add(item);
                            mallIds.add(item.getMallId());
                        }
                    }
                    if (countListener != null) {
                        countListener.onCountChanged(normalItems.size(), mallItems.size());
                    }

                    // Both fragments are called without null checks, so both must have been set
                    // first.
                    normalFragment.setItems(normalItems);
                    mallFragment.setItems(mallItems, mallIds);
                }
            }

            // Errors are ignored: no retry, and neither the listener nor the fragments are called.
            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    public void setCountListener(CartCountListener countListener) {
        this.countListener = countListener;
    }

    public void setMallFragment(com.ixdelin.mobile.module.business.fragments.MallCartFragment mallFragment) {
        this.mallFragment = mallFragment;
    }

    public void setNormalFragment(com.ixdelin.mobile.module.business.fragments.NormalCartFragment normalFragment) {
        this.normalFragment = normalFragment;
    }

    /**
     * Receives the normal and mall item counts after each successful refresh.
     */
    public interface CartCountListener {
        void onCountChanged(int normalCount, int mallCount);
    }
}
