package com.ixdelin.mobile.module.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseNetworkFragmentTest {

    public static class ListFragment extends BaseNetworkFragment {
    }

    @Test
    public void offlineToastsOnceQuietlyAndEveryTimeWhenAsked() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListFragment fragment = new ListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "list").commitNow();
        assertTrue(fragment.checkNetwork());
        assertEquals(0, ShadowToast.shownToastCount());

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(fragment.checkNetwork());
        assertFalse(fragment.checkNetwork());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());

        assertFalse(fragment.checkNetworkAndNotify(true));
        assertFalse(fragment.checkNetworkAndNotify(true));
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
