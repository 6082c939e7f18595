package com.dalvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dalvomex.exception.MLException;
import com.google.gson.JsonArray;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PurchaseRequestsTest extends SdkServerTest {

    @Test
    public void receiptIsNotPaid() {
        final Outcome<Void> outcome = new Outcome<>();
        run(PurchaseRequests.verifyReceiptRequest(new MLReceipt("vip_month", "GPA.1", "token-1"),
                new VerifyReceiptCallback() {
                    @Override
                    public void done(MLException e) {
                        outcome.finish(null, e);
                    }
                }), outcome);
        assertEquals(402, outcome.error.getCode());
    }

    @Test
    public void subscriptionIsNotPaid() {
        final Outcome<JSONObject> outcome = new Outcome<>();
        run(PurchaseRequests.getSubscriptionRequest("vip_month", "token-1",
                new RequestCallback<JSONObject>() {
                    @Override
                    public void done(JSONObject result, MLException e) {
                        outcome.finish(result, e);
                    }
                }), outcome);
        assertNull(outcome.error);
        assertEquals("vip_month", outcome.value.optString("subscriptionId"));
        assertEquals("com.ixdelin.mobile", outcome.value.optString("packageName"));
        assertFalse(outcome.value.optBoolean("paid", true));
    }

    @Test
    public void paymentsAndAnalyticsBatchesAreSentWithoutHandler() throws Exception {
        JSONArray payments = new JSONArray().put(new JSONObject().put("orderId", "A1").put("amount", 12));
        DalvoMex.runInBackground(PaymentApi.postPayments(payments));
        JSONArray commands = new JSONArray().put(new JSONObject().put("eventId", "open"));
        DalvoMex.runInBackground(BatchRequests.sendBatch(commands));
        long end = System.currentTimeMillis() + 15000;
        JsonArray events = server.data.getAsJsonObject("analytics").getAsJsonArray("events");
        while (events.size() == 0
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("A1", server.data.getAsJsonArray("payments").get(0).getAsJsonObject()
                .get("orderId").getAsString());
        assertEquals(1, events.size());
    }
}
