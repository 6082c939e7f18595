package com.ixdelin.mobile.module.common.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dalvomex.AnalyticsBackend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {

    @Rule
    public final AnalyticsBackend backend = new AnalyticsBackend(true);

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void paidOrderReachesBackendAsEventWithItsAttributes() throws Exception {
        AnalyticsEvents.logPayOrder(app, "1001", 300L, 10, 20L, "voucher", 290L, 1);

        JsonArray events = backend.await("events", 1);
        assertEquals(1, events.size());
        JsonObject event = events.get(0).getAsJsonObject();
        assertEquals("PayOrder", event.get("eventId").getAsString());
        assertEquals("ixdelin", event.get("appId").getAsString());
        assertEquals("official", event.get("channel").getAsString());
        JsonObject attrs = event.getAsJsonObject("attrs");
        assertEquals("1001", attrs.get("orderId").getAsString());
        assertEquals("300", attrs.get("orderTotalPrice").getAsString());
        assertEquals("voucher", attrs.get("allowanceType").getAsString());
        assertEquals("290", attrs.get("paymentAmount").getAsString());
        assertEquals("1", attrs.get("paymentMethod").getAsString());
        // A guest's events carry an empty user id.
        assertEquals("", attrs.get("userId").getAsString());
    }

    @Test
    public void homePageAndCategoryViewsReachBackend() throws Exception {
        AnalyticsEvents.logHomePageView(app);
        AnalyticsEvents.logViewProductCategory(app, "7", "水果", true, false, 2);

        JsonArray events = backend.await("events", 2);
        assertEquals(2, events.size());
        JsonObject home = events.get(0).getAsJsonObject();
        assertEquals("ViewHomePage", home.get("eventId").getAsString());
        assertEquals("", home.getAsJsonObject("attrs").get("userId").getAsString());
        JsonObject category = events.get(1).getAsJsonObject().getAsJsonObject("attrs");
        assertEquals("水果", category.get("categoryName").getAsString());
        assertEquals("true", category.get("recommend").getAsString());
        assertEquals("2", category.get("seq").getAsString());
    }
}
