/*
 * Sends user-data requests through ApiClient and adapts its callbacks to this class's own
 * interface, where failure arrives as onFail; ApiClient's posting to the main thread carries
 * through.
 */
package com.ixdelin.mobile.module.common.api;

import com.ixdelin.mobile.module.common.models.Address;

import okhttp3.Request;

/**
 * The user's data kept by the server (the saved address). Callbacks run on the main thread.
 */
public class CommonApi {

    private static CommonApi instance;

    public static synchronized CommonApi getInstance() {
        if (instance == null) {
            instance = new CommonApi();
        }
        return instance;
    }

    public interface ApiCallback<T> {
        void onSuccess(T t);

        void onFail(Throwable e);
    }

    /** The user's default address; the token is the user's session. */
    public void getAddress(String token, String userId, ApiCallback<Address> callback) {
        ApiClient client = ApiClient.getInstance();
        // A null token is sent as an empty header value rather than left out.
        Request request = new Request.Builder()
                .url(client.url("common/address").addQueryParameter("userId", userId).build())
                .header("token", token == null ? "" : token)
                .build();
        // The reply JSON becomes an Address through Gson; a non-2xx reply fails with its body as
        // the message.
        client.call(request, Address.class, relay(callback));
    }

    /**
     * Maps onSuccess to onSuccess and onFailure to onFail; CommonApiManager reuses it because its
     * callback extends this interface.
     */
    static <T> ApiClient.ApiCallback<T> relay(final ApiCallback<T> callback) {
        return new ApiClient.ApiCallback<T>() {
            @Override
            public void onSuccess(T t) {
                callback.onSuccess(t);
            }

            @Override
            public void onFailure(Throwable e) {
                callback.onFail(e);
            }
        };
    }
}
