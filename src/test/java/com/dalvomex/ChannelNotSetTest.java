/*
 * Checks that four SDK builders refuse to run when the ml_channel entry is gone from the app's
 * manifest metadata: a custom event, device params, a virtual-currency event and a purchase. Each
 * must throw MLException with code CHANNEL_NOT_SET. JUnit runs the AnalyticsBackend rule, which
 * starts the SDK without a server, before setUp. The channel is therefore removed after
 * initialization, and the test expects each builder to read it when it is called.
 */
package com.dalvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.dalvomex.exception.MLException;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelNotSetTest {

    @Rule
    public final AnalyticsBackend backend = new AnalyticsBackend(false);

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // getInternalMutablePackageInfo returns the package record the shadow PackageManager
        // serves, so removing the key here changes what later look-ups see.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("ml_channel");
    }

    @Test
    public void buildersRefuseWithoutTheManifestChannel() {
        assertRefused(new Runnable() {
            @Override
            public void run() {
                MLAnalytics2.logEvent("SignUp", new HashMap<String, Object>());
            }
        });
        assertRefused(new Runnable() {
            @Override
            public void run() {
                new DeviceParamsBuilder().buildDeviceParams("u1");
            }
        });
        assertRefused(new Runnable() {
            @Override
            public void run() {
                VirtualCurrencyEvent.createWithoutAmount("gem", "shop", 1, "s1", "m1");
            }
        });
        assertRefused(new Runnable() {
            @Override
            public void run() {
                PurchaseEvent.createPurchase("t1", "p1", "宝石包", "alipay", 600, "CNY", 60, "s1", "m1", null);
            }
        });
    }

    /**
     * Passes only when build throws MLException carrying CHANNEL_NOT_SET. Returning normally
     * reaches fail, whose AssertionError is not caught here, and any other exception propagates
     * and fails the test.
     */
    private static void assertRefused(Runnable build) {
        try {
            build.run();
            fail("built without a channel");
        } catch (MLException e) {
            assertEquals(MLException.CHANNEL_NOT_SET, e.getCode());
        }
    }
}
