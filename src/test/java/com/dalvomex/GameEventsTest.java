package com.dalvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameEventsTest {

    @Rule
    public final AnalyticsBackend backend = new AnalyticsBackend(false);

    @Test
    public void missionEventsCarryTheirInput() throws Exception {
        JSONObject begun = GameMission.beginMission("m1", "level", "s1");
        assertEquals("m1", begun.getString("missionId"));
        assertEquals("level", begun.getString("type"));
        assertEquals("s1", begun.getString("sessionId"));
        assertEquals("0", begun.getString("status"));
        assertEquals("official", begun.getString("channel"));
        assertEquals(MLInstallation.currentInstallationId(), begun.getString("installationId"));
        assertEquals("m1", GameMission.getCurrentMissionId());
        // A second mission is refused while one runs.
        assertNull(GameMission.beginMission("m2", "level", "s1"));

        JSONObject ended = GameMission.endMissionWithReason("m1", "quit");
        assertEquals("2", ended.getString("status"));
        assertEquals("quit", ended.getString("reason"));
        assertEquals(begun.getString("missionSessionId"), ended.getString("missionSessionId"));
        assertNull(GameMission.getCurrentMissionId());
    }

    @Test
    public void currencyAndPurchaseEventsCarryTheirInput() throws Exception {
        JSONObject bought = VirtualCurrencyEvent.createWithAmount("gem", "shop", 3, 300, "s1", "m1");
        assertEquals("gem", bought.getString("itemId"));
        assertEquals("shop", bought.getString("type"));
        assertEquals(3, bought.getInt("number"));
        assertEquals(300, bought.getLong("virtualCurrencyAmount"));
        assertEquals("0", bought.getString("operateType"));
        assertEquals("m1", bought.getString("mission"));
        JSONObject given = VirtualCurrencyEvent.createWithReason("gem", "gift", 1, "签到", "s1", "m1");
        assertEquals("2", given.getString("operateType"));
        assertEquals("签到", given.getString("reason"));

        JSONObject purchase = PurchaseEvent.createPurchase("t1", "p1", "宝石包", "alipay", 600, "CNY", 60,
                "s1", "m1", "first");
        assertEquals("t1", purchase.getString("transactionId"));
        assertEquals("p1", purchase.getString("productId"));
        assertEquals(600, purchase.getLong("priceAmount"));
        assertEquals("CNY", purchase.getString("priceCurrency"));
        assertEquals(60, purchase.getLong("virtualCurrencyAmount"));
        assertEquals("1", purchase.getString("source"));
    }
}
