/*
 * Feeds orders to OrderReporter and reads back the events collected by the AnalyticsBackend rule.
 * Only an order paid with method 1 is logged. It gives five events in a fixed order: the order
 * itself, one per category of the first item, then one detail per item. Method 2 and a null order
 * produce no events and no exception.
 */
package com.ixdelin.mobile.module.business.cart;

import static org.junit.Assert.assertEquals;

import com.dalvomex.AnalyticsBackend;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.business.models.Order;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderReporterTest {

    /**
     * As a rule, the backend is set up and torn down around every test.
     */
    @Rule
    public final AnalyticsBackend backend = new AnalyticsBackend(true);

    /**
     * Amounts are in cents: total 10000 less realPrice 8000 gives the allowance of 2000 checked
     * below. The first item carries two comma-separated categories and the second none.
     */
    private static Order order(int payMethod) {
        return new Gson().fromJson("{\"id\":\"o1\",\"payMethod\":" + payMethod + ",\"total\":10000,\"realPrice\":8000,\"express\":500,"
                + "\"items\":[{\"productId\":101,\"title\":\"苹果\",\"price\":3000,\"count\":2,\"categories\":\"水果,生鲜\"},"
                + "{\"productId\":102,\"title\":\"面\",\"price\":2000,\"count\":1}]}", Order.class);
    }

    @Test
    public void paidOrderLogsTheOrderEachCategoryAndOneDetailPerItem() throws Exception {
        OrderReporter.report(RuntimeEnvironment.getApplication(), order(1));

        // Asks for up to five Pay events. The result holds only what actually arrived, which is
        // how the second test can ask for one and get zero.
        JsonArray events = backend.await("events", "Pay", 5);
        assertEquals(5, events.size());
        JsonObject payOrder = events.get(0).getAsJsonObject();
        assertEquals("PayOrder", payOrder.get("eventId").getAsString());
        assertEquals("2000", payOrder.getAsJsonObject("attrs").get("allowanceAmount").getAsString());
        assertEquals("PayProductCategory", events.get(1).getAsJsonObject().get("eventId").getAsString());
        // "水果,生鲜" is split into one category event each, 生鲜 being the second.
        assertEquals("生鲜", events.get(2).getAsJsonObject().getAsJsonObject("attrs").get("productType").getAsString());
        JsonObject detail = events.get(3).getAsJsonObject();
        assertEquals("PayOrderDetail", detail.get("eventId").getAsString());
        assertEquals("水果", detail.getAsJsonObject("attrs").get("productType").getAsString());
        // An item without categories still gets its detail event, with an empty type.
        assertEquals("", events.get(4).getAsJsonObject().getAsJsonObject("attrs").get("productType").getAsString());
    }

    @Test
    public void orderPaidOtherwiseIsNotLogged() throws Exception {
        // Method 2 is reported first and then null, with the same reporter and no guard in the
        // test.
        OrderReporter.report(RuntimeEnvironment.getApplication(), order(2));
        OrderReporter.report(RuntimeEnvironment.getApplication(), null);

        // Nothing from either call reached the backend.
        assertEquals(0, backend.await("events", "Pay", 1).size());
    }
}
