/*
 * Checks the custom fields that CustomFieldConfig reads. The product list keeps two fields after
 * the hidden ones are dropped, and its second field is weight with the unit 克. The order list has
 * a required 发票抬头 field followed by an optional one.
 */
package com.ixdelin.mobile.module.common.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixdelin.mobile.module.common.models.OrderCustomField;
import com.ixdelin.mobile.module.common.models.ProductCustomField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CustomFieldConfigTest {

    @Test
    public void fieldsComeFromRawCustomWithHiddenProductFieldsDropped() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<ProductCustomField> product = CustomFieldConfig.getProductCustomFields(context);
        assertEquals(2, product.size());
        assertEquals("weight", product.get(1).getKey());
        assertEquals("重量", product.get(1).getText());
        assertEquals("克", product.get(1).getUnit());

        ArrayList<OrderCustomField> order = CustomFieldConfig.getOrderCustomFields(context);
        assertEquals(2, order.size());
        assertEquals("发票抬头", order.get(0).getText());
        assertTrue(order.get(0).isRequire());
        assertFalse(order.get(1).isRequire());
        // A second call returns the same list object, so the order fields are kept after the first
        // call.
        assertSame(order, CustomFieldConfig.getOrderCustomFields(context));
    }
}
