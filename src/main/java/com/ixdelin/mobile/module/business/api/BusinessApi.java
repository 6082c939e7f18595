package com.ixdelin.mobile.module.business.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.BusinessIndex;
import com.ixdelin.mobile.module.business.models.BusinessShop;
import com.ixdelin.mobile.module.common.AppContext;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MultiplyItem;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.models.SecondCategory;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The business module's server API: JSON over HTTP at the server_url setting. Every callback runs
 * on the main thread. A failed request reports a Throwable whose message is the server's reply.
 */
public class BusinessApi {

    private static BusinessApi instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized BusinessApi getInstance() {
        if (instance == null) {
            instance = new BusinessApi();
        }
        return instance;
    }

    public interface ApiCallback<T> {
        void onSuccess(T t);

        void onFail(Throwable t);
    }

    /** The index page: head and middle banners, quick entries and products. */
    public void getIndex(ApiCallback<BusinessIndex> callback) {
        get(url("business/index").build(), BusinessIndex.class, callback);
    }

    /**
     * Shops in the given order: sortType 10 by distance from the user's place, 20 by hotness;
     * sortOrder as the index page's sort bar gives it, e.g. "desc,priorOrder".
     */
    public void getShops(int sortType, String sortOrder, double latitude, double longitude, ApiCallback<MaxResponse<BusinessShop>> callback) {
        HttpUrl httpUrl = url("business/shops")
                .addQueryParameter("sort", String.valueOf(sortType))
                .addQueryParameter("order", sortOrder)
                .addQueryParameter("lat", String.valueOf(latitude))
                .addQueryParameter("lng", String.valueOf(longitude))
                .build();
        get(httpUrl, new TypeToken<MaxResponse<BusinessShop>>() { }.getType(), callback);
    }

    public void getShop(String id, ApiCallback<BusinessShop> callback) {
        get(url("business/shops").addPathSegment(id).build(), BusinessShop.class, callback);
    }

    public void getProduct(String id, ApiCallback<Product> callback) {
        get(url("business/products").addPathSegment(id).build(), Product.class, callback);
    }

    public void getProducts(List<Integer> ids, ApiCallback<MaxResponse<Product>> callback) {
        StringBuilder joined = new StringBuilder();
        for (Integer id : ids) {
            joined.append(joined.length() == 0 ? "" : ",").append(id);
        }
        HttpUrl httpUrl = url("business/products").addQueryParameter("ids", joined.toString()).build();
        get(httpUrl, new TypeToken<MaxResponse<Product>>() { }.getType(), callback);
    }

    public void getProducts(int[] ids, ApiCallback<MaxResponse<Product>> callback) {
        List<Integer> list = new ArrayList<>();
        for (int id : ids) {
            list.add(id);
        }
        getProducts(list, callback);
    }

    /** The platform's first-level categories. */
    public void getCategories(ApiCallback<List<ProductType>> callback) {
        get(url("business/catalog/categories").build(), new TypeToken<List<ProductType>>() { }.getType(), callback);
    }

    /** The second-level categories under a first-level one, each with its product count. */
    public void getSecondCategories(int categoryId, ApiCallback<List<SecondCategory>> callback) {
        HttpUrl httpUrl = url("business/catalog/categories").addQueryParameter("parent", String.valueOf(categoryId)).build();
        get(httpUrl, new TypeToken<List<SecondCategory>>() { }.getType(), callback);
    }

    /** The rows of a first-level category's page: banners, sub-category grid, headers, products. */
    public void getCategoryPage(int categoryId, ApiCallback<List<MultiplyItem>> callback) {
        HttpUrl httpUrl = url("business/catalog/category-page").addQueryParameter("category", String.valueOf(categoryId)).build();
        get(httpUrl, new TypeToken<List<MultiplyItem>>() { }.getType(), callback);
    }

    /** A shop's own categories under parentId (its top ones for null). */
    public void getShopCategories(String shopId, String parentId, ApiCallback<List<ProductType>> callback) {
        HttpUrl.Builder builder = url("business/catalog/shop-categories").addQueryParameter("shop", shopId);
        if (parentId != null) {
            builder.addQueryParameter("parent", parentId);
        }
        get(builder.build(), new TypeToken<List<ProductType>>() { }.getType(), callback);
    }

    /**
     * Products selected by filters, e.g. "category", "second" (second-level category),
     * "shopCategory", "shop", "brand", "keyword"; sorted as sort says ("" as stored, or keys like
     * "-price,-prior"); skip and count page them.
     */
    public void getCatalogProducts(HashMap<String, String> filters, String sort, int skip, int count, ApiCallback<MaxResponse<Product>> callback) {
        HttpUrl.Builder builder = url("business/catalog/products");
        for (String key : filters.keySet()) {
            if (filters.get(key) != null) {
                builder.addQueryParameter(key, filters.get(key));
            }
        }
        builder.addQueryParameter("sort", sort == null ? "" : sort)
                .addQueryParameter("skip", String.valueOf(skip))
                .addQueryParameter("count", String.valueOf(count));
        get(builder.build(), new TypeToken<MaxResponse<Product>>() { }.getType(), callback);
    }

    /** Shops whose name holds the keyword. */
    public void searchShops(String keyword, ApiCallback<MaxResponse<BusinessShop>> callback) {
        HttpUrl httpUrl = url("business/catalog/shops").addQueryParameter("keyword", keyword).build();
        get(httpUrl, new TypeToken<MaxResponse<BusinessShop>>() { }.getType(), callback);
    }

    /** The recommendation area shown in a place of the app, e.g. "search_result". */
    public void getArea(String name, ApiCallback<Area> callback) {
        get(url("business/catalog/area").addQueryParameter("name", name).build(), Area.class, callback);
    }

    /** A page of a product's reviews of one type: 100 all, 3 with pictures, 2 good, 1 normal, 0 bad. */
    public void getReviews(String productId, int type, int skip, int count, ApiCallback<MaxResponse<Comment>> callback) {
        HttpUrl httpUrl = url("business/catalog/reviews")
                .addQueryParameter("product", productId)
                .addQueryParameter("type", String.valueOf(type))
                .addQueryParameter("skip", String.valueOf(skip))
                .addQueryParameter("count", String.valueOf(count))
                .build();
        get(httpUrl, new TypeToken<MaxResponse<Comment>>() { }.getType(), callback);
    }

    /** How many reviews a product has of each type, keyed "3" pictures, "2" good, "1" normal, "0" bad. */
    public void getReviewCounts(String productId, ApiCallback<HashMap<String, Integer>> callback) {
        HttpUrl httpUrl = url("business/catalog/reviews/counts").addQueryParameter("product", productId).build();
        get(httpUrl, new TypeToken<HashMap<String, Integer>>() { }.getType(), callback);
    }

    /**
     * The user's info as the server holds it, with the order counts of the account page's status
     * strip (orderCountForBC, orderCountForBBC), to keep with AccountManager.saveUserInfo.
     */
    public void getUserInfo(String userId, ApiCallback<JsonObject> callback) {
        get(url("account/users").addPathSegment(userId).build(), JsonObject.class, callback);
    }

    /**
     * The cart's products as the server holds them now (price, stock, panic state, shop), for
     * CartManager's re-pricing.
     */
    public void getCartProducts(int[] ids, ApiCallback<MaxResponse<Product>> callback) {
        StringBuilder joined = new StringBuilder();
        for (int id : ids) {
            joined.append(joined.length() == 0 ? "" : ",").append(id);
        }
        HttpUrl httpUrl = url("business/cart/products").addQueryParameter("ids", joined.toString()).build();
        get(httpUrl, new TypeToken<MaxResponse<Product>>() { }.getType(), callback);
    }

    private HttpUrl.Builder url(String path) {
        return HttpUrl.get(AppContext.getInstance().getString(R.string.server_url)).newBuilder().addPathSegments(path);
    }

    private <T> void get(HttpUrl url, final Type type, final ApiCallback<T> callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    fail(callback, new IOException(body));
                    return;
                }
                final T result;
                try {
                    result = gson.fromJson(body, type);
                } catch (RuntimeException e) {
                    fail(callback, e);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }

    private void fail(final ApiCallback<?> callback, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(error);
            }
        });
    }
}
