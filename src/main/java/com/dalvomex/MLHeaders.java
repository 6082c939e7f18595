package com.dalvomex;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers of the SDK's requests: the app's id and key, JSON content, and the session token
 * when there is one.
 */
class MLHeaders {

    static final String APP_ID = "X-ML-AppId";
    static final String API_KEY = "X-ML-APIKey";
    static final String SESSION_TOKEN = "X-ML-Session-Token";

    /** A new, mutable map on each call. */
    static Map<String, String> defaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put(APP_ID, DalvoMex.getAppId());
        headers.put(API_KEY, DalvoMex.getAppKey());
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /** With withSession, the current user's session token is added. */
    static Map<String, String> requestHeaders(boolean withSession) {
        Map<String, String> headers = defaultHeaders();
        if (withSession) {
            MLUser user = MLUser.getCurrentUser();
            putSessionToken(headers, user == null ? null : user.getSessionToken());
        }
        return headers;
    }

    /**
     * The app's id and key; json adds the JSON content type of a request with a body (the push
     * client's GETs pass false).
     */
    static Map<String, String> baseHeaders(boolean json) {
        Map<String, String> headers = new HashMap<>();
        headers.put(APP_ID, DalvoMex.getAppId());
        headers.put(API_KEY, DalvoMex.getAppKey());
        if (json) {
            headers.put("Content-Type", "application/json");
        }
        return headers;
    }

    static Map<String, String> sessionHeaders(String sessionToken) {
        Map<String, String> headers = defaultHeaders();
        putSessionToken(headers, sessionToken);
        return headers;
    }

    /** A null token leaves the headers as they are. */
    static void putSessionToken(Map<String, String> headers, String sessionToken) {
        if (sessionToken != null) {
            headers.put(SESSION_TOKEN, sessionToken);
        }
    }
}
