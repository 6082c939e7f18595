package com.ixdelin.mobile.module.reverse.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.models.ReserveArea;
import com.ixdelin.mobile.module.common.AppContext;
import com.ixdelin.mobile.module.common.api.ApiClient;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.util2.AccountManager;
import com.ixdelin.mobile.module.reverse.model.DurationReserveState;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;
import com.ixdelin.mobile.module.reverse.model.ReserveItem;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;
import com.ixdelin.mobile.module.reverse.model.ReserveStore;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * The reservation module's server API: JSON over HTTP at the server_url setting. Every callback
 * runs on the main thread; requests go through the app's ApiClient. A failed request reports a Throwable whose message is the server's
 * reply (a full time slot answers {"code":623,...}).
 */
public class ReserveApi {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static ReserveApi instance;

    private final Gson gson = new Gson();
    /** The shop whose items are being looked at, or null on the platform's own pages. */
    private String mallId;

    public static synchronized ReserveApi getInstance() {
        if (instance == null) {
            instance = new ReserveApi();
        }
        return instance;
    }

    public interface ReserveCallback<T> {
        void onSuccess(T t);

        void onFail(Throwable t);
    }

    public String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public void getCategory(String cateId, ReserveCallback<ReserveCategory> callback) {
        call(get(url("reserve/categories").addPathSegment(cateId).build()), ReserveCategory.class, callback);
    }

    /** The child categories of a category. */
    public void getCategories(String parentId, ReserveCallback<ArrayList<ReserveCategory>> callback) {
        call(get(url("reserve/categories").addQueryParameter("parentId", parentId).build()),
                new TypeToken<ArrayList<ReserveCategory>>() { }.getType(), callback);
    }

    /** The items of a category and its child categories, in the order of sort (null: as held). */
    public void getItems(String categoryId, String sort, ReserveCallback<ArrayList<ReserveItem>> callback) {
        call(get(url("reserve/items").addQueryParameter("categoryId", categoryId).addQueryParameter("sort", sort).build()),
                new TypeToken<ArrayList<ReserveItem>>() { }.getType(), callback);
    }

    /** The items whose name or subtitle holds the keyword. */
    public void search(String keyword, ReserveCallback<ArrayList<ReserveItem>> callback) {
        call(get(url("reserve/search").addQueryParameter("keyword", keyword).build()),
                new TypeToken<ArrayList<ReserveItem>>() { }.getType(), callback);
    }

    /** A recommendation area by name (homePageBottom, newArea, searchPageBottom). */
    public void getArea(String name, ReserveCallback<ReserveArea> callback) {
        call(get(url("reserve/areas").addPathSegment(name).build()), ReserveArea.class, callback);
    }

    public void getItem(String id, ReserveCallback<ReserveItem> callback) {
        call(get(url("reserve/items").addPathSegment(id).build()), ReserveItem.class, callback);
    }

    /** The item's time slots on a day ("yyyy-MM-dd") with the places left. */
    public void getTimeSlots(String itemId, String day, ReserveCallback<ArrayList<DurationReserveState>> callback) {
        call(get(url("reserve/slots").addQueryParameter("itemId", itemId).addQueryParameter("day", day).build()),
                new TypeToken<ArrayList<DurationReserveState>>() { }.getType(), callback);
    }

    public void getStores(String itemId, ReserveCallback<ArrayList<ReserveStore>> callback) {
        call(get(url("reserve/stores").addQueryParameter("itemId", itemId).build()),
                new TypeToken<ArrayList<ReserveStore>>() { }.getType(), callback);
    }

    /** The item's vouchers, marked got when the signed-in user already has them. */
    public void getVouchers(String itemId, ReserveCallback<ArrayList<Voucher>> callback) {
        HttpUrl.Builder builder = url("reserve/vouchers").addQueryParameter("itemId", itemId);
        String userId = AccountManager.getInstance().getUserId(AppContext.getInstance());
        if (userId != null) {
            builder.addQueryParameter("userId", userId);
        }
        call(get(builder.build()), new TypeToken<ArrayList<Voucher>>() { }.getType(), callback);
    }

    /** The item's vouchers the signed-in user took and may use on it. */
    public void getMemberVouchers(String itemId, ReserveCallback<ArrayList<MemberVoucher>> callback) {
        String userId = AccountManager.getInstance().getUserId(AppContext.getInstance());
        call(get(url("reserve/vouchers/mine").addQueryParameter("itemId", itemId).addQueryParameter("userId", userId).build()),
                new TypeToken<ArrayList<MemberVoucher>>() { }.getType(), callback);
    }

    /** Gives the voucher to the signed-in user. */
    public void receiveVoucher(String voucherObjectId, ReserveCallback<ResponseBody> callback) {
        String userId = AccountManager.getInstance().getUserId(AppContext.getInstance());
        HttpUrl httpUrl = url("reserve/vouchers").addPathSegment(voucherObjectId).addPathSegment("receive")
                .addQueryParameter("userId", userId).build();
        call(new Request.Builder().url(httpUrl).post(RequestBody.create(JSON, "{}")).build(), ResponseBody.class, callback);
    }

    /** A page (from 0) of the item's reviews, with their total count. */
    public void getReviews(String itemId, int page, int size, ReserveCallback<MaxResponse<Comment>> callback) {
        HttpUrl httpUrl = url("reserve/reviews").addQueryParameter("itemId", itemId)
                .addQueryParameter("page", String.valueOf(page)).addQueryParameter("size", String.valueOf(size)).build();
        call(get(httpUrl), new TypeToken<MaxResponse<Comment>>() { }.getType(), callback);
    }

    /** Creates the signed-in user's order; the reply is the order with its id and bill number. */
    public void createOrder(ReserveOrder order, ReserveCallback<ReserveOrder> callback) {
        String userId = AccountManager.getInstance().getUserId(AppContext.getInstance());
        Request request = new Request.Builder().url(url("reserve/orders").addQueryParameter("userId", userId).build())
                .post(RequestBody.create(JSON, gson.toJson(order))).build();
        call(request, ReserveOrder.class, callback);
    }

    public void getOrder(String id, ReserveCallback<ReserveOrder> callback) {
        call(get(url("reserve/orders").addPathSegment(id).build()), ReserveOrder.class, callback);
    }

    private static HttpUrl.Builder url(String path) {
        return ApiClient.getInstance().url(path);
    }

    private static Request get(HttpUrl url) {
        return new Request.Builder().url(url).build();
    }

    private static <T> void call(Request request, Type type, final ReserveCallback<T> callback) {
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
