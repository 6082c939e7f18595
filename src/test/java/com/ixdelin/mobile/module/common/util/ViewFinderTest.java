/*
 * Checks that ViewFinder.findViewCached finds a child by id and keeps found views in a SparseArray
 * set as the parent's tag. Later lookups are answered from that tag.
 */
package com.ixdelin.mobile.module.common.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewFinderTest {

    @Test
    public void childIsFoundOnceAndKeptInTheParentsTag() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout row = new LinearLayout(context);
        TextView name = new TextView(context);
        name.setId(7);
        row.addView(name);

        TextView found = ViewFinder.findViewCached(row, 7);
        assertSame(name, found);
        assertTrue(row.getTag() instanceof SparseArray);
        row.removeView(name);
        // The child has already been removed, so getting the same view back shows the answer came
        // from the tag and not from a new search.
        assertSame(name, ViewFinder.<TextView>findViewCached(row, 7));
        // An id with no matching child gives null.
        assertNull(ViewFinder.findViewCached(row, 8));
    }
}
