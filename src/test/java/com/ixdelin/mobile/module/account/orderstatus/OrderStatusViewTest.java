package com.ixdelin.mobile.module.account.orderstatus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.account.AccountResources;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.util2.AccountManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** The account page's order-status strip, with the counts the backend stand-in gives. */
@RunWith(RobolectricTestRunner.class)
public class OrderStatusViewTest {

    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String badge(OrderStatusView strip, int id) {
        TextView badge = (TextView) strip.getView().findViewById(id);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** Seeded orders of user u3: business ones in every status, one product order to pay. */
    @Test
    public void showsTheSignedInUsersCountsPerStatus() throws Exception {
        AccountManager.getInstance().saveUserInfo(activity, new JSONObject("{\"id\":\"u3\"}"));
        final JsonObject[] info = new JsonObject[1];
        BusinessApi.getInstance().getUserInfo("u3", new BusinessApi.ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject userInfo) {
                info[0] = userInfo;
            }

            @Override
            public void onFail(Throwable t) {
                throw new AssertionError(t);
            }
        });
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info[0] != null;
            }
        });
        AccountManager.getInstance().saveUserInfo(activity, new JSONObject(info[0].toString()));

        OrderStatusView business = new OrderStatusView(activity, 1);
        assertEquals("2", badge(business, AccountResources.id.tv_red_wait_pay));
        assertEquals("1", badge(business, AccountResources.id.tv_red_wait_group));
        assertEquals("1", badge(business, AccountResources.id.tv_rad_wait_deliver));
        assertEquals("1", badge(business, AccountResources.id.tv_rad_wait_receive));
        assertEquals("1", badge(business, AccountResources.id.tv_rad_wait_comment));

        OrderStatusView product = new OrderStatusView(activity, 0);
        assertEquals("1", badge(product, AccountResources.id.tv_red_wait_pay));
        assertEquals("", badge(product, AccountResources.id.tv_rad_wait_deliver));
        assertEquals(View.VISIBLE, product.getView().findViewById(AccountResources.id.rl_order_wait_comment).getVisibility());
    }

    @Test
    public void signedOutShowsNoCounts() {
        OrderStatusView strip = new OrderStatusView(activity, 1);
        assertEquals("", badge(strip, AccountResources.id.tv_red_wait_pay));
        assertEquals("", badge(strip, AccountResources.id.tv_rad_wait_comment));
    }
}
