package com.ixdelin.mobile.module.common.api;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * File uploads to the server. Callbacks run on the main thread.
 */
public class CommonApiManager {

    private static CommonApiManager instance;

    public static synchronized CommonApiManager getInstance() {
        if (instance == null) {
            instance = new CommonApiManager();
        }
        return instance;
    }

    public interface ApiCallback<T> extends CommonApi.ApiCallback<T> {
    }

    /** Stores the file on the server; the reply body is JSON {"url": "..."}. */
    public void uploadFile(File file, ApiCallback<ResponseBody> callback) {
        ApiClient client = ApiClient.getInstance();
        Request request = new Request.Builder()
                .url(client.url("common/files").addQueryParameter("name", file.getName()).build())
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        client.call(request, ResponseBody.class, CommonApi.relay(callback));
    }
}
