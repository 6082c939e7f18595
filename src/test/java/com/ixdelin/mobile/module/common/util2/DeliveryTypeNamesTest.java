/*
 * Checks the label DeliveryTypeNames gives for each known delivery code, including the negative
 * codes -10 and -1.
 */
package com.ixdelin.mobile.module.common.util2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeliveryTypeNamesTest {

    @Test
    public void codesGiveTheirLabelsAndAnUnknownCodeNone() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("快递", DeliveryTypeNames.getDeliveryTypeName(context, 0));
        assertEquals("包邮", DeliveryTypeNames.getDeliveryTypeName(context, -10));
        assertEquals("该地区不支持配送", DeliveryTypeNames.getDeliveryTypeName(context, -1));
        assertEquals("统一配送", DeliveryTypeNames.getDeliveryTypeName(context, 3));
        assertEquals("到店自提", DeliveryTypeNames.getDeliveryTypeName(context, 5));
        // A code with no label, such as 9, gives an empty string rather than null or an exception.
        assertEquals("", DeliveryTypeNames.getDeliveryTypeName(context, 9));
    }
}
