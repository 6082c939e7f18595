/*
 * Covers the log-in screen reached two ways: through the route the cart's pay button fires for a
 * guest, and through the login URI directly. The first test fails once with a wrong password, then
 * signs in by phone number. It then places an order, and both the stored order and its SubmitOrder
 * event must name u1. The second test signs up a new user, replaces the stored user info and logs
 * back in by name. Each check reads AccountManager's stored user info or token, and each test gets
 * a server started in setUp and stopped in tearDown.
 */
package com.ixdelin.mobile.module.account.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.MainActivity;
import com.ixdelin.mobile.R;
import com.ixdelin.mobile.module.business.OrderTestSupport;
import com.ixdelin.mobile.module.business.activities.CartActivity;
import com.ixdelin.mobile.module.business.activities.OrderConfirmActivity;
import com.ixdelin.mobile.module.business.fragments.CartFragment;
import com.ixdelin.mobile.module.business.fragments.NormalCartFragment;
import com.ixdelin.mobile.module.common.activities.InputCustomFieldActivity;
import com.ixdelin.mobile.module.common.util2.AccountManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** The log-in screen, opened by the route LoginGuard fires, against the stand-in's seeded users. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private BackendServer server;
    /**
     * The Robolectric application, used both for its package manager and for AccountManager's
     * stored account.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Asserts that the package manager resolves the route to LoginActivity before building it.
     * Without this, a broken manifest mapping would go unnoticed, because buildActivity names the
     * class itself.
     */
    private LoginActivity open(Intent route) {
        assertEquals(LoginActivity.class.getName(), app.getPackageManager().resolveActivity(route, 0).activityInfo.name);
        return Robolectric.buildActivity(LoginActivity.class, route).setup().get();
    }

    /**
     * setText replaces the field's content, so a second call for the same field leaves only the
     * new value.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The tests treat a screen calling finish() as the sign that its submitted request completed.
     */
    private static void awaitFinished(final Activity activity) throws Exception {
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Finds the first cart row's pay button. The cart fragment is found by the module_bcart_name
     * tag and the normal list by its container id. The one-element array carries the RecyclerView
     * out of the anonymous Callable.
     */
    private static View payButton(final CartActivity cart) throws Exception {
        final RecyclerView[] list = new RecyclerView[1];
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                CartFragment fragment = (CartFragment) cart.getSupportFragmentManager().findFragmentByTag(cart.getString(R.string.module_bcart_name));
                list[0] = (RecyclerView) ((NormalCartFragment) fragment.getChildFragmentManager().findFragmentById(R.id.cart_normal_container)).getView();
                return list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0;
            }
        });
        // A RecyclerView creates its row views only when laid out. Measuring and laying it out at
        // 480 by 4000 pixels makes row 0 exist, so getChildAt(0) is not null.
        list[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 480, 4000);
        return list[0].getChildAt(0).findViewById(R.id.pay_btn);
    }

    @Test
    public void aGuestPaysLogsInAfterAWrongPasswordAndOrders() throws Exception {
        // freshCart drops CartStorage's cached instance so this application's cart starts empty.
        // One checked line at price 3990 in shop s1 gives the pay button something to order.
        OrderTestSupport.freshCart(app).addItem(OrderTestSupport.line("101", "红富士苹果 5 斤装", 3990, 1, "s1", "鲜果小铺", null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_cart);
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // As a guest, tapping pay starts the login route instead of the order confirmation.
        payButton(cart).performClick();

        LoginActivity login = open(shadowOf(cart).getNextStartedActivity());
        type(login, R.id.login_name, "zhangsan");
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_submit).performClick();
        // The wrong password must raise this toast and leave the screen open, so the second
        // attempt runs in the same activity.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Wrong username or password.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // the phone serves as the user name too
        type(login, R.id.login_name, "13800000000");
        type(login, R.id.login_password, "zs123456");
        login.findViewById(R.id.login_submit).performClick();
        awaitFinished(login);
        // The stored user is u1, the account with that phone, and a token is now kept.
        JSONObject user = AccountManager.getInstance().getUserInfo(app);
        assertEquals("u1", user.getString("id"));
        assertEquals("13800000000", user.getString("phone"));
        assertNotNull(AccountManager.getInstance().getToken(app));

        // Signed in, the same pay button now starts OrderConfirmActivity.
        payButton(cart).performClick();
        Intent started = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), started.getComponent().getClassName());
        final OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, started).setup().get();
        // the order's required invoice title
        ((ListView) confirm.findViewById(R.id.order_products)).getAdapter()
                .getView(0, null, null).findViewById(R.id.custom_txt_area1).performClick();
        // The tap starts InputCustomFieldActivity for a result. Feeding back RESULT_OK with
        // EXTRA_TEXT fills the field before submit.
        shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(InputCustomFieldActivity.EXTRA_TEXT, "个人"));
        confirm.findViewById(R.id.order_submit).performClick();
        awaitFinished(confirm);
        // The newest order is the last element of the server's orders array. Its userId, and the
        // SubmitOrder event for its id, must both name u1.
        JsonElement order = server.data.getAsJsonArray("orders").get(server.data.getAsJsonArray("orders").size() - 1);
        assertEquals("u1", order.getAsJsonObject().get("userId").getAsString());
        String id = order.getAsJsonObject().get("id").getAsString();
        assertEquals("u1", Backend.event(server, "SubmitOrder", "orderId", id).get("userId").getAsString());
    }

    @Test
    public void aNewUserSignsUpAndCanThenLogIn() throws Exception {
        // The same goto intent is used for both screens, and open() checks that it resolves to
        // LoginActivity each time.
        Intent route = new Intent("ixdelin.action.goto", Uri.parse("ixdelin://module.account.login"));
        LoginActivity signUp = open(route);
        type(signUp, R.id.login_name, "wangwu");
        type(signUp, R.id.login_password, "ww123456");
        type(signUp, R.id.login_phone, "13700000009");
        // Sign-up takes a name, password and phone. On success the screen finishes and
        // AccountManager holds the new user's id.
        signUp.findViewById(R.id.login_sign_up).performClick();
        awaitFinished(signUp);
        String id = AccountManager.getInstance().getUserId(app);
        assertNotNull(id);
        // The server's SignUp event for that phone must carry the same id, tying the stored
        // account to the server's record.
        assertEquals(id, Backend.event(server, "SignUp", "tel", "13700000009").get("userId").getAsString());

        // Saving an empty user object replaces the stored user first. The final assertion then
        // shows the id was written again by the log-in itself.
        AccountManager.getInstance().saveUserInfo(app, new JSONObject());
        LoginActivity login = open(route);
        type(login, R.id.login_name, "wangwu");
        type(login, R.id.login_password, "ww123456");
        login.findViewById(R.id.login_submit).performClick();
        awaitFinished(login);
        assertEquals(id, AccountManager.getInstance().getUserId(app));
    }
}
