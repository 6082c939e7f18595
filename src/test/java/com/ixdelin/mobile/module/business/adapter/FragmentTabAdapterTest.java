/*
 * Adds two titled fragments to FragmentTabAdapter, hosts it in a ViewPager on a visible activity
 * and selects the second page. It then lays out the pager and drains the main looper, and checks
 * that the current page's title and fragment match the second addFragment call. It also checks
 * that this fragment was attached.
 */
package com.ixdelin.mobile.module.business.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class FragmentTabAdapterTest {

    @Test
    public void tabsPageTheirFragmentsUnderTheirTitles() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        Fragment list = new Fragment();
        Fragment grid = new Fragment();

        ViewPager pager = new ViewPager(activity);
        // Gives the pager a unique view id before it hosts fragments.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        FragmentTabAdapter tabs = new FragmentTabAdapter(activity.getSupportFragmentManager());
        tabs.addFragment(list, "列表");
        tabs.addFragment(grid, "网格");
        pager.setAdapter(tabs);
        // Page indexes follow the order of the addFragment calls, so index 1 is the grid fragment.
        pager.setCurrentItem(1);
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        // Runs the pending work on the main looper, so the fragment transaction commits and
        // grid.isAdded() becomes true.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网格", tabs.getPageTitle(pager.getCurrentItem()));
        assertSame(grid, tabs.getItem(pager.getCurrentItem()));
        assertEquals(true, grid.isAdded());
    }
}
