/*
 * Tests the cache policies of QueryRequests.findObjects against the SdkServerTest server. Three
 * Shop records are seeded, two of them in 北京. Most tests first cache the 北京 reply with a network
 * query and then remove one shop on the server, so a result of 2 came from the cache and 1 from
 * the network. Outcome and await collect each callback result and wait for the given number of
 * calls.
 */
package com.dalvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalvomex.exception.MLException;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class QueryRequestsTest extends SdkServerTest {

    @Before
    public void seedShops() {
        JsonObject shops = new JsonObject();
        shops.add("s1", shop("s1", "东城店", "北京", 5));
        shops.add("s2", shop("s2", "西城店", "北京", 3));
        shops.add("s3", shop("s3", "浦东店", "上海", 4));
        // Replaces the Shop class in the server's store; objects are keyed by objectId, which
        // cacheTwoThenCloseOne relies on to remove s2.
        server.data.getAsJsonObject("classes").add("Shop", shops);
    }

    private static JsonObject shop(String id, String name, String city, int stars) {
        JsonObject shop = new JsonObject();
        shop.addProperty("objectId", id);
        shop.addProperty("name", name);
        shop.addProperty("city", city);
        shop.addProperty("stars", stars);
        return shop;
    }

    private static MLQuery<MLObject> beijingShops(MLQuery.CachePolicy policy) {
        MLQuery<MLObject> query = new MLQuery<>("Shop");
        query.whereEqualTo("city", "北京");
        query.setCachePolicy(policy);
        return query;
    }

    /**
     * Runs the query through DalvoMex.runInBackground and returns once the callback has been
     * called calls times.
     */
    private Outcome<List<MLObject>> find(MLQuery<MLObject> query, int calls) {
        final Outcome<List<MLObject>> outcome = new Outcome<>();
        DalvoMex.runInBackground(QueryRequests.findObjects(query, new FindCallback<MLObject>() {
            @Override
            public void done(List<MLObject> list, MLException e) {
                outcome.finish(list, e);
            }
        }));
        return await(outcome, calls);
    }

    /** The reply cached holds both Beijing shops; the server then holds one. */
    private void cacheTwoThenCloseOne() {
        find(beijingShops(MLQuery.CachePolicy.NETWORK_ONLY), 1);
        server.data.getAsJsonObject("classes").getAsJsonObject("Shop").remove("s2");
    }

    @Test
    public void cacheOnlyGivesNothingUntilANetworkReplyIsCached() {
        // Before any network reply is cached, CACHE_ONLY calls back with neither a list nor an
        // error.
        Outcome<List<MLObject>> empty = find(beijingShops(MLQuery.CachePolicy.CACHE_ONLY), 1);
        assertNull(empty.error);
        assertNull(empty.value);

        cacheTwoThenCloseOne();
        Outcome<List<MLObject>> cached = find(beijingShops(MLQuery.CachePolicy.CACHE_ONLY), 1);
        assertEquals(2, cached.value.size());
    }

    @Test
    public void cacheElseNetworkUsesTheCachedReply() {
        cacheTwoThenCloseOne();
        Outcome<List<MLObject>> outcome = find(beijingShops(MLQuery.CachePolicy.CACHE_ELSE_NETWORK), 1);
        assertEquals(2, outcome.value.size());
    }

    @Test
    public void cacheThenNetworkCallsBackTwice() {
        cacheTwoThenCloseOne();
        final Outcome<List<MLObject>> outcome = new Outcome<>();
        // sizes[outcome.calls] is written before finish, so each callback fills the slot for its
        // own turn, as finish is expected to count the call.
        final int[] sizes = new int[2];
        DalvoMex.runInBackground(QueryRequests.findObjects(
                beijingShops(MLQuery.CachePolicy.CACHE_THEN_NETWORK), new FindCallback<MLObject>() {
                    @Override
                    public void done(List<MLObject> list, MLException e) {
                        sizes[outcome.calls] = list.size();
                        outcome.finish(list, e);
                    }
                }));
        await(outcome, 2);
        // First the cached two-shop reply, then the server's one-shop reply.
        assertEquals(2, sizes[0]);
        assertEquals(1, sizes[1]);
    }

    @Test
    public void networkElseCacheFallsBackToTheCacheWhenTheServerIsDown() {
        find(beijingShops(MLQuery.CachePolicy.NETWORK_ONLY), 1);
        server.stop();
        server = null;
        // With the server stopped the request fails, and NETWORK_ELSE_CACHE answers from the
        // cached two-shop reply with no error.
        Outcome<List<MLObject>> outcome = find(beijingShops(MLQuery.CachePolicy.NETWORK_ELSE_CACHE), 1);
        assertNull(outcome.error);
        assertEquals(2, outcome.value.size());
    }
}
