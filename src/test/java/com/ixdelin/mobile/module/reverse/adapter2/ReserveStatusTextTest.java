/*
 * Checks the policy text ReserveStatusText builds from a type and a minute count, with a
 * BaseActivity serving as the context for its strings.
 */
package com.ixdelin.mobile.module.reverse.adapter2;

import static org.junit.Assert.assertEquals;

import com.ixdelin.mobile.module.common.activities.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reservation's policy line. */
@RunWith(RobolectricTestRunner.class)
public class ReserveStatusTextTest {

    @Test
    public void thePolicyLineNamesTheCancelWindow() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertEquals("预约后不可取消", ReserveStatusText.getStatusText(activity, 0, 0, 0, 0));
        // 2880 minutes is exactly 2 days (2 × 1440), so the text uses days.
        assertEquals("预约时间前2天可取消", ReserveStatusText.getStatusText(activity, 2, 2880, 0, 0));
        // 180 minutes is 3 hours; 45 stays in minutes since it is under an hour.
        assertEquals("预约时间前3小时可取消", ReserveStatusText.getStatusText(activity, 2, 180, 0, 0));
        assertEquals("预约时间前45分钟可取消", ReserveStatusText.getStatusText(activity, 2, 45, 0, 0));
        // A type of 5 yields an empty string rather than a policy line.
        assertEquals("", ReserveStatusText.getStatusText(activity, 5, 45, 0, 0));
    }
}
