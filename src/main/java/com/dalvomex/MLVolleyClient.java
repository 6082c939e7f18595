/*
 * Runs an MLRequest synchronously through one shared okhttp3 client and returns its status and
 * body as an MLResponse; transport failures come back as MLException.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The SDK's HTTP client (okhttp3 does the HTTP; the name is the one ClientFactory uses).
 */
class MLVolleyClient extends MLClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves all requests, with a 15-second connect timeout and a 30-second read
     * timeout.
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    @Override
    MLResponse execute(MLRequest request) throws MLException {
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            // Headers with a null value are skipped rather than sent.
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        String body = request.getBodyAsString();
        RequestBody requestBody = body == null ? null : RequestBody.create(JSON, body);
        String method = request.getMethodAsString();
        // okhttp3 rejects POST and PUT without a body, so an empty JSON-typed body is supplied.
        if (requestBody == null && ("POST".equals(method) || "PUT".equals(method))) {
            requestBody = RequestBody.create(JSON, "");
        }
        builder.method(method, requestBody);

        // try-with-resources closes the response, and a missing body is read as an empty string.
        try (Response response = HTTP.newCall(builder.build()).execute()) {
            ResponseBody responseBody = response.body();
            return new MLResponse(response.code(), responseBody == null ? "" : responseBody.string());
        } catch (IOException e) {
            throw new MLException(e);
        }
    }
}
