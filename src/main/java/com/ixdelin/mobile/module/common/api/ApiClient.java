package com.ixdelin.mobile.module.common.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.AppContext;
import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.Copyright;
import com.ixdelin.mobile.module.common.models.Domain;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The common module's server API: JSON over HTTP at the server_url setting. Every callback runs on
 * the main thread. A failed request reports a Throwable whose message is the server's reply.
 * CommonApi and CommonApiManager send their requests through it.
 */
public class ApiClient {

    private static ApiClient instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public interface ApiCallback<T> {
        void onSuccess(T t);

        void onFailure(Throwable e);
    }

    /** The copyright line of the app. */
    public void getCopyright(ApiCallback<Copyright> callback) {
        call(new Request.Builder().url(url("common/copyright").build()).build(), Copyright.class, callback);
    }

    /** The shop's own share domain; an empty cName when it has none. */
    public void getDomain(ApiCallback<Domain> callback) {
        call(new Request.Builder().url(url("common/domain").build()).build(), Domain.class, callback);
    }

    /** The articles of a CMS module, as one HTML page. */
    public void getArticles(String module, ApiCallback<ResponseBody> callback) {
        call(new Request.Builder().url(url("cms/articles").addQueryParameter("module", module).build()).build(), ResponseBody.class, callback);
    }

    public HttpUrl.Builder url(String path) {
        return HttpUrl.get(AppContext.getInstance().getString(R.string.server_url)).newBuilder().addPathSegments(path);
    }

    /** Sends the request; the reply is parsed as type, or kept whole when type is ResponseBody. */
    public <T> void call(Request request, final Type type, final ApiCallback<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body() == null ? new byte[0] : response.body().bytes();
                if (!response.isSuccessful()) {
                    fail(callback, new IOException(new String(bytes, "UTF-8")));
                    return;
                }
                final T result;
                try {
                    if (type == ResponseBody.class) {
                        result = (T) ResponseBody.create(MediaType.parse("application/json"), bytes);
                    } else {
                        result = gson.fromJson(new String(bytes, "UTF-8"), type);
                    }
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
                callback.onFailure(error);
            }
        });
    }
}
