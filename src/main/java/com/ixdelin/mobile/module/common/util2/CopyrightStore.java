package com.ixdelin.mobile.module.common.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixdelin.mobile.module.common.api.ApiClient;
import com.ixdelin.mobile.module.common.models.Copyright;

public class CopyrightStore {

    public static Copyright getCopyright(Context context) {
        Copyright copyright = null;
        // Returns null when nothing is stored, when the string is empty, or when parsing throws.
        String copyrightString = getPreferences(context).getString("copyrightInfo", null);
        if (!TextUtils.isEmpty(copyrightString)) {
            try {
                copyright = new Gson().fromJson(copyrightString, Copyright.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return copyright;
    }

    public static void saveCopyright(Context context, Copyright copyright) {
        getPreferences(context).edit().putString("copyrightInfo", new Gson().toJson(copyright)).apply();
    }

    /** Fetches and stores the copyright line; then runs fetched. */
    public static void fetchCopyright(final Context context, final Runnable fetched) {
        ApiClient.getInstance().getCopyright(new ApiClient.ApiCallback<Copyright>() {
            @Override
            public void onSuccess(Copyright copyright) {
                // A null result keeps the previous stored copy, but fetched still runs. On failure
                // nothing is saved and fetched does not run.
                if (copyright != null) {
                    saveCopyright(context, copyright);
                }
                fetched.run();
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("copyright", Context.MODE_PRIVATE);
    }
}
