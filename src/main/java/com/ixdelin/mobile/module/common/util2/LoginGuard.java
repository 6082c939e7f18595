package com.ixdelin.mobile.module.common.util2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixdelin.mobile.module.common.R;

/**
 * Sends the user to the login screen, which the account module registers for the route
 * {@code <app_id>://module.account.login}.
 */
public class LoginGuard {

    public static void startLogin(Context context) {
        Intent intent = new Intent("ixdelin.action.goto",
                Uri.parse(context.getString(R.string.app_id).concat("://module.account.login")));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
