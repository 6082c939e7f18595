package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.account.orderstatus.OrderStatusView;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.models.Copyright;
import com.ixdelin.mobile.module.common.util2.AccountManager;
import com.ixdelin.mobile.module.common.util2.CopyrightStore;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.LoginGuard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account page, opened from the launcher's action bar. Signed out it offers the log-in; signed
 * in it shows the user and hosts the order-status strips of business (BBC) and product (BC)
 * orders, whose counts the server gives (BusinessApi.getUserInfo) into the kept user info. The
 * copyright line at the foot is the one stored (CopyrightStore), filled again when the fetch returns.
 */
public class AccountActivity extends AppCompatActivity {

    private OrderStatusView businessOrders;
    private OrderStatusView productOrders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.maccount_account_title);
        setContentView(R.layout.maccount_activity_account);
        findViewById(R.id.account_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginGuard.startLogin(AccountActivity.this);
            }
        });
        // The strips are built once here and reused on every resume; onResume only refreshes their
        // counts.
        businessOrders = new OrderStatusView(this, 1);
        productOrders = new OrderStatusView(this, 0);
        ViewGroup orders = (ViewGroup) findViewById(R.id.account_orders);
        // each strip under its title
        orders.addView(businessOrders.getView(), 1);
        orders.addView(productOrders.getView());
        CopyrightStore.fetchCopyright(this, new Runnable() {
            @Override
            public void run() {
                showCopyright();
            }
        });
    }

    /**
     * If nothing is stored yet, the footer keeps the text from the layout.
     */
    private void showCopyright() {
        Copyright copyright = CopyrightStore.getCopyright(this);
        if (copyright != null) {
            ((TextView) findViewById(R.id.account_copyright)).setText(copyright.getContent());
        }
    }

    /** Again after the log-in: the user and fresh counts. */
    @Override
    protected void onResume() {
        super.onResume();
        showCopyright();
        boolean signedOut = AccountManager.getInstance().needsLogin(this);
        findViewById(R.id.account_login).setVisibility(signedOut ? View.VISIBLE : View.GONE);
        findViewById(R.id.account_orders).setVisibility(signedOut ? View.GONE : View.VISIBLE);
        // When signed out, the order-count request is skipped entirely.
        if (signedOut) {
            return;
        }
        ((TextView) findViewById(R.id.account_user)).setText(
                AccountManager.getInstance().getUserInfo(this).optString("username"));
        BusinessApi.getInstance().getUserInfo(AccountManager.getInstance().getUserId(this), new BusinessApi.ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject userInfo) {
                JSONObject info = AccountManager.getInstance().getUserInfo(AccountActivity.this);
                try {
                    // The Gson reply is turned into an org.json object through its JSON text, so
                    // its fields can be copied into the kept info.
                    JSONObject counts = new JSONObject(userInfo.toString());
                    // opt gives null for a missing field, and org.json's put with a null value
                    // removes the key. A count absent from the reply is therefore dropped from the
                    // kept info.
                    info.put("orderCountForBC", counts.opt("orderCountForBC")).put("orderCountForBBC", counts.opt("orderCountForBBC"));
                } catch (JSONException e) {
                    // If parsing fails, nothing is saved and both strips keep their old counts.
                    LogUtils.showError(AccountActivity.this, e);
                    return;
                }
                // The merged info is saved before either strip refreshes.
                AccountManager.getInstance().saveUserInfo(AccountActivity.this, info);
                businessOrders.refreshCounts();
                productOrders.refreshCounts();
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(AccountActivity.this, t);
            }
        });
    }
}
