/*
 * Exercises the SDK's service calls against the local backend server: cloud functions, cloud
 * config, templated mail, receipt checks, payments, campaign lists and game analytics events. Each
 * asynchronous call goes through a small helper that records into a Got, and the checks read both
 * the callback result and what the server has stored in its data. The analytics test uses real
 * sleeps to give the mission a measurable play time, then waits on the server's held data until
 * the last event has arrived.
 */
package com.ixdelin.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dalvomex.ConfigCallback;
import com.dalvomex.DalvoMex;
import com.dalvomex.FunctionCallback;
import com.dalvomex.MLAnalytics2;
import com.dalvomex.MLCloudConfig;
import com.dalvomex.MLEmail;
import com.dalvomex.MLReceipt;
import com.dalvomex.RequestCallback;
import com.dalvomex.SendEmailCallback;
import com.dalvomex.VerifyReceiptCallback;
import com.dalvomex.exception.MLException;
import com.dalvomex.internal.marketing.Campaign;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Cloud functions, config, mail, receipts, payments, campaigns and game analytics. */
public class SdkServicesTest extends SdkServer {

    /**
     * Calls a named cloud function with the params map as given, null included.
     */
    private static Got<JSONObject> call(String name, Map<String, ?> params) {
        final Got<JSONObject> got = new Got<>();
        DalvoMex.callFunctionInBackground(name, params, new FunctionCallback<JSONObject>() {
            @Override
            public void done(JSONObject result, MLException e) {
                got.set(result, e);
            }
        });
        return got;
    }

    /**
     * Fetches only the named config keys, so a key not asked for is null in the returned config.
     */
    private static Got<MLCloudConfig> config(String... keys) {
        final Got<MLCloudConfig> got = new Got<>();
        MLCloudConfig.fetchInBackground(Arrays.asList(keys), new ConfigCallback() {
            @Override
            public void done(MLCloudConfig config, MLException e) {
                got.set(config, e);
            }
        });
        return got;
    }

    private static Got<Void> send(MLEmail email) {
        final Got<Void> got = new Got<>();
        email.sendInBackground(new SendEmailCallback() {
            @Override
            public void done(MLException e) {
                got.set(null, e);
            }
        });
        return got;
    }

    @Test
    public void cloudFunctionsConfigAndMail() throws Exception {
        // The sum function adds 1, 2 and 3.5 to 6.5; the delta of 0 demands an exact double.
        assertEquals(6.5, call("sum", Collections.singletonMap("numbers", Arrays.asList(1, 2, 3.5)))
                .value().getDouble("result"), 0);
        // An unknown function name fails with code 141.
        assertEquals(141, call("nosuch", null).code());

        MLCloudConfig config = config("max_cart_items", "welcome_text").value();
        assertEquals(99, config.get("max_cart_items"));
        assertEquals("欢迎光临", config.get("welcome_text"));
        assertNull(config.get("show_banner"));
        // Asking only for a key the server lacks fails with OBJECT_NOT_FOUND rather than giving an
        // empty config.
        assertEquals(MLException.OBJECT_NOT_FOUND, config("nosuch").code());

        Map<String, String> args = new HashMap<>();
        args.put("name", "王先生");
        args.put("order", "A1001");
        send(new MLEmail("order_shipped", "shop@example.com",
                Arrays.asList("wang@example.com", "li@example.com"), args)).value();
        // An unknown template fails with code 107, and the mail is not recorded as sent.
        assertEquals(107, send(new MLEmail("nosuch", "shop@example.com",
                Arrays.asList("wang@example.com"), null)).code());
        JsonArray sent = server.data.getAsJsonArray("sentMails");
        // Only the successful mail is stored, so sentMails holds one entry, addressed to both
        // recipients.
        assertEquals(1, sent.size());
        JsonObject mail = sent.get(0).getAsJsonObject();
        // The server filled the template's placeholders with the name and order values from args.
        assertEquals("王先生，您的订单 A1001 已发货。", mail.get("text").getAsString());
        assertEquals(2, mail.getAsJsonArray("to").size());
    }

    private static Got<List<Campaign>> campaigns() {
        final Got<List<Campaign>> got = new Got<>();
        DalvoMex.listCampaignsInBackground(new RequestCallback<List<Campaign>>() {
            @Override
            public void done(List<Campaign> result, MLException e) {
                got.set(result, e);
            }
        });
        return got;
    }

    @Test
    public void receiptsAreNotPaidPaymentsAreSentCampaignsListed() throws Exception {
        final Got<Void> receipt = new Got<>();
        new MLReceipt("vip_month", "GPA.1", "token-1").verifyInBackground(new VerifyReceiptCallback() {
            @Override
            public void done(MLException e) {
                receipt.set(null, e);
            }
        });
        // Verifying the receipt ends in an error with code 402, not in success.
        assertEquals(402, receipt.code());
        final Got<JSONObject> subscription = new Got<>();
        MLReceipt.getSubscriptionInBackground("vip_month", "token-1", new RequestCallback<JSONObject>() {
            @Override
            public void done(JSONObject result, MLException e) {
                subscription.set(result, e);
            }
        });
        assertEquals("vip_month", subscription.value().optString("subscriptionId"));
        // A default of true makes the check fail when paid is missing, so the field must be
        // present and false.
        assertFalse(subscription.value.optBoolean("paid", true));

        // This call takes no callback, so the test cannot wait on it directly and relies on the
        // campaigns request that follows.
        DalvoMex.postPaymentsInBackground(new JSONArray()
                .put(new JSONObject().put("orderId", "A1").put("amount", 12))
                .put(new JSONObject().put("orderId", "A2").put("amount", 3)));
        List<Campaign> campaigns = campaigns().value();
        // The server holds two campaigns, and the second one's name is checked.
        assertEquals(2, campaigns.size());
        assertEquals("满百减十", campaigns.get(1).getName());
        // The payments went out before the campaigns, on the same request thread.
        assertEquals("A2", server.data.getAsJsonArray("payments").get(1).getAsJsonObject()
                .get("orderId").getAsString());
        // Replacing the server's campaigns with an empty array makes the list call fail with
        // OBJECT_NOT_FOUND rather than return an empty list.
        server.data.add("campaigns", new JsonArray());
        assertEquals(MLException.OBJECT_NOT_FOUND, campaigns().code());
    }

    @Test
    public void gameEventsReachTheAnalyticsServer() throws Exception {
        MLAnalytics2.beginMission("m1", "level", "s1");
        // A second mission is refused while one runs.
        MLAnalytics2.beginMission("m2", "level", "s1");
        // Played 0.2 s, paused 1 s, played 0.2 s, paused 1 s and ended: under a second, sent as 1.
        Thread.sleep(200);
        MLAnalytics2.pauseMission("m1");
        Thread.sleep(1000);
        MLAnalytics2.resumeMission("m1");
        // The refused m2 did not replace m1 as the current mission.
        assertEquals("m1", MLAnalytics2.getCurrentMissionId());
        Thread.sleep(200);
        MLAnalytics2.pauseMission("m1");
        Thread.sleep(1000);
        MLAnalytics2.endMissionWithReason("m1", "quit");
        // Ending the mission clears the current mission id.
        assertNull(MLAnalytics2.getCurrentMissionId());
        // These three logs are sent after the mission events, so the second currency event is the
        // last one the wait below looks for.
        MLAnalytics2.logPurchase("t1", "p1", "宝石包", "alipay", 600, "CNY", 60, "s1", "m1", null);
        MLAnalytics2.logVirtualCurrencyWithAmount("gem", "shop", 3, 300, "s1", "m1");
        MLAnalytics2.logVirtualCurrencyWithReason("gem", "gift", 1, "签到", "s1", "m1");

        final JsonObject held = held("analytics");
        // The server writes the analytics data on its own thread, so each read locks the held
        // object; the wait ends once both currency events are stored.
        Backend.await(() -> {
            synchronized (held) {
                return held.getAsJsonArray("currencies").size() == 2;
            }
        });
        JsonArray missions = held.getAsJsonArray("missions");
        // Two mission records, the begin with status 0 and the end with status 2: the refused m2
        // and the pauses and resume add none.
        assertEquals(2, missions.size());
        JsonObject begun = missions.get(0).getAsJsonObject();
        JsonObject ended = missions.get(1).getAsJsonObject();
        assertEquals("m1", begun.get("missionId").getAsString());
        assertEquals("0", begun.get("status").getAsString());
        assertEquals("2", ended.get("status").getAsString());
        assertEquals("quit", ended.get("reason").getAsString());
        assertEquals(1, ended.get("duration").getAsInt());
        // Both records share one mission session id, tying the end to its begin.
        assertEquals(begun.get("missionSessionId"), ended.get("missionSessionId"));
        JsonObject purchase = held.getAsJsonArray("purchases").get(0).getAsJsonObject();
        assertEquals("t1", purchase.get("transactionId").getAsString());
        assertEquals(600, purchase.get("priceAmount").getAsInt());
        JsonArray currencies = held.getAsJsonArray("currencies");
        // The amount-based currency log is stored with operateType 0, and the reason-based one
        // keeps its reason text.
        assertEquals("0", currencies.get(0).getAsJsonObject().get("operateType").getAsString());
        assertEquals("签到", currencies.get(1).getAsJsonObject().get("reason").getAsString());
    }
}
