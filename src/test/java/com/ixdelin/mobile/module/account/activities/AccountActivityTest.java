/*
 * Drives the account screen opened from the main screen's account menu item. While signed out, its
 * log-in button must fire the login route. After signing in as u3 and a pause/resume, the order
 * strips show per-status badge counts, and tapping a status opens the matching module's order list
 * with that status's index. setUp starts a server for each test and tearDown stops it.
 */
package com.ixdelin.mobile.module.account.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.MainActivity;
import com.ixdelin.mobile.R;
import com.ixdelin.mobile.module.business.OrderTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** The account page from the launcher's action bar, with the order counts of the stand-in's orders. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so each test method runs against its own server
     * instance.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads a count badge inside one order strip. It returns the badge text while the badge is
     * VISIBLE and the empty string otherwise, so a test can assert "" for a status with no count
     * shown.
     */
    private static String badge(View strip, int id) {
        TextView badge = (TextView) strip.findViewById(id);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** u3's orders: business ones in every status, two to pay; one product order to pay. */
    @Test
    public void signedOutItOffersTheLogInSignedInTheStripsShowCountsAndOpenLists() throws Exception {
        // setup() takes the activity through create, start and resume, so the menu can be clicked.
        // The account screen is then built from the exact intent MainActivity started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_account);
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        final AccountActivity account = controller.get();
        // Still signed out, the log-in button must start the login route's URI.
        account.findViewById(R.id.account_login).performClick();
        assertEquals("ixdelin://module.account.login", shadowOf(account).getNextStartedActivity().getDataString());

        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) account.findViewById(R.id.account_copyright)).getText().toString().equals("© 2026 艾克斯德林 版权所有");
            }
        });

        // signIn only writes user_info with id u3 into the account preferences. The pause/resume
        // cycle is what makes the screen pick it up, hiding the log-in button and loading u3's
        // counts.
        OrderTestSupport.signIn(account, "u3");
        controller.pause().resume();
        assertEquals(View.GONE, account.findViewById(R.id.account_login).getVisibility());
        ViewGroup strips = (ViewGroup) account.findViewById(R.id.account_orders);
        // The test takes children 1 and 3 of the strips container as the business and product
        // strips. A change in the container's child order would move them.
        final View business = strips.getChildAt(1);
        final View product = strips.getChildAt(3);
        // Only the business wait-pay badge is awaited. Once it reads 2, the remaining badges of
        // both strips are read straight away.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge(business, R.id.tv_red_wait_pay).equals("2");
            }
        });
        assertEquals("1", badge(business, R.id.tv_red_wait_group));
        assertEquals("1", badge(business, R.id.tv_rad_wait_comment));
        assertEquals("1", badge(product, R.id.tv_red_wait_pay));
        // The product strip has no count for waiting-to-deliver, so that badge is hidden and reads
        // as "".
        assertEquals("", badge(product, R.id.tv_rad_wait_deliver));

        // Each status tile starts its own module's OrderActivity with an index extra. Wait-deliver
        // on the business strip gives 3 and wait-pay on the product strip gives 1.
        business.findViewById(R.id.rl_order_wait_deliver).performClick();
        Intent list = shadowOf(account).getNextStartedActivity();
        assertEquals(com.ixdelin.mobile.module.business.activities.OrderActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(3, list.getIntExtra("index", 0));
        product.findViewById(R.id.rl_order_wait_pay).performClick();
        list = shadowOf(account).getNextStartedActivity();
        assertEquals(com.ixdelin.mobile.module.product.activities.OrderActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("index", 0));
    }
}
