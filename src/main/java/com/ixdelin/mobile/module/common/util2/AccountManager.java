package com.ixdelin.mobile.module.common.util2;

import android.content.Context;
import android.text.TextUtils;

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

    /** The user's id, or null when nobody is signed in. */
    public String getUserId(Context context) {
        JSONObject info = getUserInfo(context);
        return info == null || !info.has("id") ? null : info.optString("id");
    }

    public boolean needsLogin(Context context) {
        return getUserId(context) == null;
    }

    /** A guest: nobody signed in, or a quickly registered user without an id. */
    public boolean isGuest(Context context) {
        return TextUtils.isEmpty(getUserId(context));
    }

    /** A field of an object in the user info, e.g. ("level", "id"); null when absent. */
    public Object getValue(Context context, String objKey, String field) {
        JSONObject info = getUserInfo(context);
        JSONObject obj = info == null ? null : info.optJSONObject(objKey);
        return obj == null ? null : obj.opt(field);
    }
}
