package com.ixdelin.mobile.module.business;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.business.cart.CartManager;
import com.ixdelin.mobile.module.business.cart.CartStorage;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.common.models.Product;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.BackendServer;

/** Test help for the cart tests: the cart seed, products from it, stored cart lines, a signed-in user. */
public final class CartFixtures {

    public static final String SEED = "src/test/resources/backend/cart-seed.json";

    private CartFixtures() {
    }

    /** The backend stand-in, seeded with the cart seed. */
    public static BackendServer startBackend() throws Exception {
        String old = System.getProperty("backend.seed");
        System.setProperty("backend.seed", SEED);
        try {
            return Backend.start();
        } finally {
            if (old == null) {
                System.clearProperty("backend.seed");
            } else {
                System.setProperty("backend.seed", old);
            }
        }
    }

    /** CartStorage and CartManager keep the first Context / fragments they get: a fresh app each test. */
    public static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{CartStorage.class, CartManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** A seeded product as the server sends it: with its shop under "mall". */
    public static Product product(String id) throws IOException {
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement p : seed.getAsJsonArray("products")) {
            JsonObject product = p.getAsJsonObject();
            if (product.get("id").getAsString().equals(id)) {
                for (JsonElement shop : seed.getAsJsonArray("shops")) {
                    if (shop.getAsJsonObject().get("objectId").getAsString().equals(product.get("mallId").getAsString())) {
                        product.add("mall", shop);
                    }
                }
                return new Gson().fromJson(product, Product.class);
            }
        }
        throw new IllegalArgumentException(id);
    }

    /** A stored cart line with a stale price, as an earlier visit left it. */
    public static ProductData line(String id, String attrKey, int count, String mallId) {
        ProductData data = new ProductData();
        data.setId(id);
        data.setCustomAttrKey(attrKey);
        data.setCount(count);
        data.setPrice(1);
        data.setTitle("商品" + id);
        data.setMallId(mallId);
        data.setMallTitle("店铺" + mallId);
        data.setChecked(true);
        data.setValid(true);
        return data;
    }

    public static void signIn(Context context) {
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("user_info", "{\"id\":\"u1\",\"level\":{\"id\":1}}").commit();
    }
}
