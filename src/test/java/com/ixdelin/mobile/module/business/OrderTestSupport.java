package com.ixdelin.mobile.module.business;

import android.content.Context;

import com.ixdelin.mobile.module.business.cart.CartStorage;
import com.ixdelin.mobile.module.business.models.ProductData;

import java.lang.reflect.Field;

/** Test help for the order screens: the signed-in user and a fresh cart. */
public final class OrderTestSupport {

    private OrderTestSupport() {
    }

    /** Signs the seeded user u1 in, as AccountManager reads it. */
    public static void signIn(Context context, String userId) {
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("user_info", "{\"id\":\"" + userId + "\"}").commit();
    }

    /** CartStorage keeps the first Context it is given: each test's application gets its own. */
    public static CartStorage freshCart(Context context) throws Exception {
        Field instance = CartStorage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return CartStorage.getInstance(context);
    }

    public static ProductData line(String id, String title, long price, int count, String mallId, String mallTitle, String freightId) {
        ProductData data = new ProductData();
        data.setId(id);
        data.setTitle(title);
        data.setPrice(price);
        data.setCount(count);
        data.setMallId(mallId);
        data.setMallTitle(mallTitle);
        data.setFreightId(freightId);
        data.setValid(true);
        data.setChecked(true);
        return data;
    }
}
