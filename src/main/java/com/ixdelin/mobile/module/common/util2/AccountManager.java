package com.ixdelin.mobile.module.common.util2;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, as cached user info (JSON) in the "account" preferences.
 */
public class AccountManager {

    private static final String PREFS = "account";
    private static final String KEY_USER_INFO = "user_info";

    private static AccountManager instance;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /** The cached user info, or null when nobody is signed in. */
    public JSONObject getUserInfo(Context context) {
        String text = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_USER_INFO, null);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Keeps the user info (a signed-in user's has an "id"), e.g. as BusinessApi.getUserInfo gives it. */
    public void saveUserInfo(Context context, JSONObject info) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_USER_INFO, info.toString()).apply();
    }

    /** The user's id, or null when nobody is signed in. */
    public String getUserId(Context context) {
        JSONObject info = getUserInfo(context);
        return info == null || !info.has("id") ? null : info.optString("id");
    }

    public boolean needsLogin(Context context) {
        return getUserId(context) == null;
    }

    /** The session token of the signed-in user ("token" in the user info), or null. */
    public String getToken(Context context) {
        Object token = getValue(context, "token");
        return token == null ? null : String.valueOf(token);
    }

    /** Whether the signed-in user is a guest account ("guest" in the user info). */
    public boolean isGuest(Context context) {
        return Boolean.TRUE.equals(getValue(context, "guest"));
    }

    /** A top-level field of the user info, e.g. "phone"; null when absent. */
    public Object getValue(Context context, String key) {
        JSONObject info = getUserInfo(context);
        return info == null ? null : info.opt(key);
    }

    /** A field of an object in the user info, e.g. ("level", "id"); null when absent. */
    public Object getValue(Context context, String objKey, String field) {
        JSONObject info = getUserInfo(context);
        JSONObject obj = info == null ? null : info.optJSONObject(objKey);
        return obj == null ? null : obj.opt(field);
    }
}
