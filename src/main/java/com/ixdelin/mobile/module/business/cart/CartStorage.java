/*
 * Stores the shopping cart as one Gson-serialised CartItemList in a private SharedPreferences file
 * and notifies registered listeners after every write. Each add, remove or update reads and parses
 * the whole list, changes it, then rewrites and commits it. Items are matched with
 * ProductData.equals. Listeners are held in memory in registration order, with no duplicates.
 */
package com.ixdelin.mobile.module.business.cart;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.business.models.ProductData;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：购物车集合,可以增，删，改，查
 */
public class CartStorage {

    /**
     * Singleton bound to the application of the first Context it is given. The whole cart lives
     * as one JSON list under the key "items".
     */
    private static CartStorage instance;
    private List<CartChangeListener> listeners;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private static Gson gson = new Gson();
    private Context context;

    private CartStorage(Context context) {
        this.context = context.getApplicationContext();
        preferences = context.getSharedPreferences("cart_b2b2c", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Later calls ignore their context argument and return the first instance.
     */
    public static CartStorage getInstance(Context context) {
        if (instance == null) {
            instance = new CartStorage(context);
        }
        return instance;
    }

    public interface CartChangeListener {
        void onChanged();
    }

    /**
     * Returns null if the key was never written; any Gson parse failure is thrown again as
     * IllegalArgumentException.
     */
    private <T> T readObject(String key, Class<T> classOfT) {
        String json = preferences.getString(key, null);
        T object = null;
        if (json != null) {
            try {
                object = gson.fromJson(json, classOfT);
            } catch (Exception e) {
                throw new IllegalArgumentException("Object storaged with key " + key + " is instanceof other class");
            }
        }
        return object;
    }

    private void writeObject(String key, Object object) {
        if (object == null) {
            throw new IllegalArgumentException("object is null");
        }
        if (key.equals("") || key == null) {
            throw new IllegalArgumentException("key is empty or null");
        }
        // commit writes synchronously, and the listeners then run on the caller's thread.
        editor.putString(key, gson.toJson(object));
        commitChanges();
    }

    private void commitChanges() {
        editor.commit();
        notifyListeners();
    }

    /**
     * Fires after every commit, including the writes from removeItem and updateItem when nothing
     * matched.
     */
    private void notifyListeners() {
        if (listeners != null && !listeners.isEmpty()) {
            for (CartChangeListener listener : listeners) {   // 通知购物车改变监听
                listener.onChanged();
            }
        }
    }

    /**
     * 获取购物车列表
     */
    public List<ProductData> getItems() {
        // Never returns null: a missing key or a null list gives a new empty list. The returned
        // list is a fresh parse, so changing it does not change what is stored.
        CartItemList cartItems = readObject("items", CartItemList.class);
        return cartItems == null ? new ArrayList<ProductData>() : cartItems.getItems() == null ? new ArrayList<ProductData>() : cartItems.getItems();
    }


    /**
     * 添加listener
     */
    public void addListener(CartChangeListener listener) {
        // null listeners are ignored, and a listener already in the list (by equals) is not added
        // again.
        if (listener != null) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(CartChangeListener listener) {
        if (listener != null) {
            if (listeners != null && listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * 添加购物项
     */
    public boolean addItem(ProductData item) {
        // If an equal item is already stored, the counts are added onto the caller's item: stored
        // 2 plus incoming 3 gives 5. updateItem then replaces the stored entry's fields with the
        // caller's item. Returns true only when a new entry is appended.
        CartItemList cartItems = readObject("items", CartItemList.class);
        if (cartItems == null) {
            ArrayList<ProductData> arrayList = new ArrayList<ProductData>();
            cartItems = new CartItemList();
            cartItems.setItems(arrayList);
        }
        if (!cartItems.getItems().contains(item)) {   // 判断购物车是否有这个商品,没有就添加
            cartItems.getItems().add(item);
            writeObject("items", cartItems);
            return true;
        } else {
            ProductData cartItem = cartItems.getItems().get(cartItems.getItems().indexOf(item));
            item.setCount(cartItem.getCount() + item.getCount());
            updateItem(item);
            return false;
        }
    }


    /**
     * 移除一个购物项
     */
    public boolean removeItem(ProductData item) {
        CartItemList cartItems = readObject("items", CartItemList.class);
        if (cartItems != null) {
            // Removes the first equal entry and returns at once, so the for-each loop never
            // continues after the list has changed.
            for (ProductData cartItem : cartItems.getItems()) {
                if (cartItem.equals(item)) {  // 移除一个以后就结束
                    cartItems.getItems().remove(cartItem);
                    writeObject("items", cartItems);
                    return true;
                }
            }
            // When nothing matched, the unchanged list is still rewritten, which notifies the
            // listeners.
            writeObject("items", cartItems);
            return false;
        } else {
            return false;
        }
    }

    /**
     * 更新一个购物项，但并不改变购物车购物项数量和位置（这个方法调用，只是更新所有购物项）
     */
    public boolean updateItem(ProductData productData) {
        // Copies these fields onto the first equal stored entry and keeps its place in the list;
        // any field not copied here keeps its stored value.
        CartItemList cartItems = readObject("items", CartItemList.class);
        if (cartItems != null) {
            for (ProductData cartItem : cartItems.getItems()) {
                if (cartItem.equals(productData)) {
                    cartItem.setId(productData.getId());
                    cartItem.setCount(productData.getCount());
                    cartItem.setImageUrl(productData.getImageUrl());
                    cartItem.setPrice(productData.getPrice());
                    cartItem.setTitle(productData.getTitle());
                    cartItem.setOriginalPrice(productData.getOriginalPrice());
                    cartItem.setValid(productData.isValid());
                    cartItem.setStock(productData.getStock());
                    cartItem.setStockControl(productData.getStockControl());
                    cartItem.setCustomAttrKey(productData.getCustomAttrKey());
                    cartItem.setIntegralExchangePermit(productData.isIntegralExchangePermit());
                    cartItem.setIntegralExchangeScale(productData.getIntegralExchangeScale());
                    cartItem.setAttrContent(productData.getAttrContent());
                    cartItem.setLabel(productData.getLabel());
                    cartItem.setChecked(productData.isChecked());
                    cartItem.setFreightId(productData.getFreightId());
                    cartItem.setNeedPost(productData.isNeedPost());
                    cartItem.setType(productData.getType());
                    cartItem.setPanic(productData.isPanic());
                    cartItem.setHideBalancePay(productData.isHideBalancePay());
                    cartItem.setMallId(productData.getMallId());
                    cartItem.setMallTitle(productData.getMallTitle());
                    cartItem.setPostType(productData.getPostType());
                    cartItem.setMallScope(productData.getMallScope());
                    cartItem.setLimitBuy(productData.isLimitBuy());
                    cartItem.setLimitBuyNumber(productData.getLimitBuyNumber());
                    cartItem.setSerialNumber(productData.getSerialNumber());
                    cartItem.setMinBuyNumber(productData.getMinBuyNumber());
                    cartItem.setAddNumber(productData.getAddNumber());
                    cartItem.setAdditionalFee(productData.getAdditionalFee());
                    writeObject("items", cartItems);
                    return true;
                }
            }
            writeObject("items", cartItems);
            return false;
        } else {
            return false;
        }

    }

    /**
     * Gson wrapper for the stored list; getItems returns a new empty list, not attached to this
     * object, when no list is set.
     */
    public class CartItemList {

        private List<ProductData> items;

        public List<ProductData> getItems() {
            return items == null ? new ArrayList<ProductData>() : items;
        }

        public void setItems(List<ProductData> items) {
            this.items = items;
        }

    }
}
