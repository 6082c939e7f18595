package com.ixdelin.mobile.module.business.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.models.Area;
import com.ixdelin.mobile.module.business.models.BusinessIndex;
import com.ixdelin.mobile.module.business.models.BusinessShop;
import com.ixdelin.mobile.module.business.models.DeliveryPoint;
import com.ixdelin.mobile.module.business.models.ExpressInfo;
import com.ixdelin.mobile.module.business.models.Group;
import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.business.models.OrderFee;
import com.ixdelin.mobile.module.business.models.OrderTrace;
import com.ixdelin.mobile.module.business.models.ReqOrderFee;
import com.ixdelin.mobile.module.business.models.WaimaiProductCategory;
import com.ixdelin.mobile.module.common.AppContext;
import com.ixdelin.mobile.module.common.api.ApiClient;
import com.ixdelin.mobile.module.common.models.Address;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.Freight;
import com.ixdelin.mobile.module.common.models.MallScopeBase;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.models.MultiplyItem;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.util2.AccountManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * The business module's server API: JSON over HTTP at the server_url setting. Every callback runs
 * on the main thread. A failed request reports a Throwable whose message is the server's reply.
 * Requests go through the app's ApiClient.
 */
public class BusinessApi {

    private static BusinessApi instance;

    private final Gson gson = new Gson();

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

    /** A delivery shop's menu: its categories in order, each with its products. */
    public void getShopMenu(String shopId, ApiCallback<List<WaimaiProductCategory>> callback) {
        HttpUrl httpUrl = url("business/shops").addPathSegment(shopId).addPathSegment("menu").build();
        get(httpUrl, new TypeToken<List<WaimaiProductCategory>>() { }.getType(), callback);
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

    /**
     * The fee of each group of an order (one request per group, in order), for the user ("0" for a
     * guest). A refused request fails with the server's error JSON as message (e.g. errorCode 42034
     * when a flash-sale product can't be bought).
     */
    public void getOrderFee(String userId, List<ReqOrderFee> requests, ApiCallback<OrderFee> callback) {
        post(url("business/orders/fee").build(), orderBody(userId, requests, null), OrderFee.class, callback);
    }

    /** Places one order per group; answers the orders made. */
    public void createOrders(String userId, List<ReqOrderFee> requests, List<? extends Map<String, String>> customFields,
                             ApiCallback<List<Order>> callback) {
        post(url("business/orders").build(), orderBody(userId, requests, customFields),
                new TypeToken<List<Order>>() { }.getType(), callback);
    }

    public void getFreightTemplate(String freightId, ApiCallback<Freight> callback) {
        get(url("business/freights").addPathSegment(freightId).build(), Freight.class, callback);
    }

    /** The shop's vouchers to claim, each marked when the signed-in user has claimed it. */
    public void getShopVouchers(String mallId, ApiCallback<List<Voucher>> callback) {
        HttpUrl httpUrl = userUrl("business/vouchers").addQueryParameter("mall", mallId).build();
        get(httpUrl, new TypeToken<List<Voucher>>() { }.getType(), callback);
    }

    /** The signed-in user claims a voucher; a voucher is claimed once per user. */
    public void receiveVoucher(String voucherId, ApiCallback<ResponseBody> callback) {
        HttpUrl httpUrl = userUrl("business/vouchers").addPathSegment(voucherId).addPathSegment("receive").build();
        post(httpUrl, "{}", ResponseBody.class, callback);
    }

    /** The user's claimed vouchers of a shop (and the platform's) that these order lines can use. */
    public void getUsableVouchers(String mallId, List<ReqOrderFee.Item> items, ApiCallback<List<MemberVoucher>> callback) {
        HttpUrl httpUrl = userUrl("business/member-vouchers").addQueryParameter("mall", mallId).build();
        post(httpUrl, gson.toJson(items), new TypeToken<List<MemberVoucher>>() { }.getType(), callback);
    }

    public void getDeliveryPoints(String mallId, ApiCallback<List<DeliveryPoint>> callback) {
        HttpUrl httpUrl = url("business/delivery-points").addQueryParameter("mall", mallId).build();
        get(httpUrl, new TypeToken<List<DeliveryPoint>>() { }.getType(), callback);
    }

    /** The shop's delivery time slots. */
    public void getDeliveryTimes(String mallId, ApiCallback<MallScopeBase> callback) {
        get(url("business/delivery-times").addQueryParameter("mall", mallId).build(), MallScopeBase.class, callback);
    }

    /** The signed-in user's delivery addresses. */
    public void getAddresses(ApiCallback<List<Address>> callback) {
        get(userUrl("business/addresses").build(), new TypeToken<List<Address>>() { }.getType(), callback);
    }

    /** The signed-in user's business (BBC) orders, those of a shop, newest first; status 0 for all. */
    public void getOrders(int status, ApiCallback<List<Order>> callback) {
        HttpUrl httpUrl = userUrl("business/orders").addQueryParameter("status", String.valueOf(status))
                .addQueryParameter("type", "bbc").build();
        get(httpUrl, new TypeToken<List<Order>>() { }.getType(), callback);
    }

    /** The signed-in user's product (BC) orders, those of no shop, newest first; status 0 for all. */
    public void getProductOrders(int status, ApiCallback<List<Order>> callback) {
        HttpUrl httpUrl = userUrl("business/orders").addQueryParameter("status", String.valueOf(status))
                .addQueryParameter("mall", "").build();
        get(httpUrl, new TypeToken<List<Order>>() { }.getType(), callback);
    }

    public void getOrder(String orderId, ApiCallback<Order> callback) {
        get(userUrl("business/orders").addPathSegment(orderId).build(), Order.class, callback);
    }

    /** An order action of the order list: "cancel", "delete" or "confirm" (receipt); answers the order. */
    public void updateOrder(String orderId, String action, ApiCallback<Order> callback) {
        HttpUrl httpUrl = userUrl("business/orders").addPathSegment(orderId).addPathSegment(action).build();
        post(httpUrl, "{}", Order.class, callback);
    }

    /** A group buy: its product id, members, places left and end time. */
    public void getGroup(int groupId, ApiCallback<Group> callback) {
        get(url("business/groups").addPathSegment(String.valueOf(groupId)).build(), Group.class, callback);
    }

    /** Asks the server to pay an order to pay: answers {"paid": …}, whether it was paid. */
    public void payOrder(String orderId, ApiCallback<JsonObject> callback) {
        post(userUrl("business/orders").addPathSegment(orderId).addPathSegment("pay").build(), "{}", JsonObject.class, callback);
    }

    /** The buyer's remark on one line of an unpaid order. */
    public void setOrderRemark(String orderId, int productId, String remark, ApiCallback<Order> callback) {
        HttpUrl httpUrl = userUrl("business/orders").addPathSegment(orderId).addPathSegment("remark")
                .addQueryParameter("product", String.valueOf(productId)).build();
        post(httpUrl, gson.toJson(remark), Order.class, callback);
    }

    public void getOrderTrace(String orderId, ApiCallback<OrderTrace> callback) {
        HttpUrl httpUrl = userUrl("business/orders").addPathSegment(orderId).addPathSegment("trace").build();
        get(httpUrl, OrderTrace.class, callback);
    }

    public void getExpress(String orderId, ApiCallback<ExpressInfo> callback) {
        HttpUrl httpUrl = userUrl("business/orders").addPathSegment(orderId).addPathSegment("express").build();
        get(httpUrl, ExpressInfo.class, callback);
    }

    private String orderBody(String userId, List<ReqOrderFee> requests, List<? extends Map<String, String>> customFields) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("userId", userId);
        body.put("requests", requests);
        if (customFields != null) {
            body.put("customFields", customFields);
        }
        return gson.toJson(body);
    }

    /** A URL naming the signed-in user ("user", empty for a guest). */
    private HttpUrl.Builder userUrl(String path) {
        String userId = AccountManager.getInstance().getUserId(AppContext.getInstance());
        return url(path).addQueryParameter("user", userId == null ? "" : userId);
    }

    private <T> void post(HttpUrl url, String json, final Type type, final ApiCallback<T> callback) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build();
        call(request, type, callback);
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

    /** Shops whose name holds the keyword, nearest to the user's place first. */
    public void searchShops(String keyword, ApiCallback<MaxResponse<BusinessShop>> callback) {
        HttpUrl httpUrl = url("business/shops").addQueryParameter("keyword", keyword)
                .addQueryParameter("lat", String.valueOf(AppContext.getInstance().getLatLng().latitude))
                .addQueryParameter("lng", String.valueOf(AppContext.getInstance().getLatLng().longitude))
                .build();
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
        return ApiClient.getInstance().url(path);
    }

    private <T> void get(HttpUrl url, final Type type, final ApiCallback<T> callback) {
        call(new Request.Builder().url(url).build(), type, callback);
    }

    /** Sent through the app's ApiClient; its failure reaches onFail. */
    private <T> void call(Request request, Type type, final ApiCallback<T> callback) {
        ApiClient.getInstance().call(request, type, new ApiClient.ApiCallback<T>() {
            @Override
            public void onSuccess(T t) {
                callback.onSuccess(t);
            }

            @Override
            public void onFailure(Throwable e) {
                callback.onFail(e);
            }
        });
    }
}
