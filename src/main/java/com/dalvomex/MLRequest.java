/*
 * Carries one HTTP request from the request code to the client. Builder collects the url, method
 * index, headers and body, and build copies them into the final fields of an MLRequest.
 */
package com.dalvomex;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request: url, method (0 GET, 1 POST, 2 PUT, 3 DELETE), headers and JSON body.
 */
class MLRequest {

    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    private final String url;
    private final int method;
    private final Map<String, String> headers;
    private final Body body;

    private MLRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        // Without headers the request gets an empty map, so callers can iterate it without a null
        // check.
        this.headers = builder.headers != null ? builder.headers
                : Collections.<String, String>emptyMap();
        this.body = builder.body;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public String getMethodAsString() {
        // method indexes METHODS, so it must be 0 to 3. For example, 2 gives "PUT", and 4 would
        // throw ArrayIndexOutOfBoundsException.
        return METHODS[method];
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Body getBody() {
        return body;
    }

    /** The body's JSON text, or null without a body. */
    public String getBodyAsString() {
        return body == null ? null : body.content;
    }

    static class Builder {
        private String url;
        /**
         * If never set it stays 0, which means GET.
         */
        private int method;
        private Map<String, String> headers;
        private Body body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(int method) {
            this.method = method;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            // The map is copied, so later changes to the caller's map do not reach the request.
            this.headers = new HashMap<>(headers);
            return this;
        }

        public Builder body(Body body) {
            this.body = body;
            return this;
        }

        public MLRequest build() {
            return new MLRequest(this);
        }
    }

    /** A JSON body; a null object or array is sent as JSON null. */
    static class Body {
        final String content;

        private Body(String content) {
            this.content = content;
        }

        public static Body from(JSONObject json) {
            // A null JSON becomes the text "null", so a body is still sent.
            return new Body(json == null ? "null" : json.toString());
        }

        public static Body from(JSONArray json) {
            return new Body(json == null ? "null" : json.toString());
        }
    }
}
