/*
 * Drives the SDK's object, query and installation calls against the local backend server that
 * SdkServer starts and stops around each test. Each asynchronous call records into a Got, and
 * value() or code() on it waits for the callback, so the steps run strictly in order. Results are
 * checked both through the callbacks and by reading the server's stored JSON with held.
 */
package com.ixdelin.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvomex.CountCallback;
import com.dalvomex.FindCallback;
import com.dalvomex.GetCallback;
import com.dalvomex.MLInstallation;
import com.dalvomex.MLObject;
import com.dalvomex.MLQuery;
import com.dalvomex.exception.MLException;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Objects, queries and installations through the SDK's public starts. */
public class SdkDataTest extends SdkServer {

    /**
     * Builds an unsaved Note object carrying only a title.
     */
    private static MLObject note(String title) {
        MLObject note = new MLObject("Note");
        note.put("title", title);
        return note;
    }

    private String title(MLObject note) {
        // Reads the title from the server's stored Note under the object's id, so it shows what
        // was written rather than the local copy; if the server holds no such note, held returns
        // null and this line throws.
        return held("classes", "Note", note.getObjectId()).get("title").getAsString();
    }

    @Test
    public void objectsAreSavedFetchedAndDeletedOneByOneAndInBatches() throws Exception {
        MLObject a = note("甲");
        Got<Void> created = new Got<>();
        a.saveInBackground(saved(created));
        // Waiting here makes a a saved object before the batch, so the batch carries one changed,
        // already-saved note alongside the new b, and both titles are then read back from the
        // server.
        created.value();
        a.put("title", "甲二");
        MLObject b = note("乙");
        Got<Void> batch = new Got<>();
        MLObject.saveAllInBackground(Arrays.asList(a, b), saved(batch));
        batch.value();
        assertEquals("甲二", title(a));
        assertEquals("乙", title(b));

        Got<MLObject> fetched = new Got<>();
        // createWithoutData makes a reference from class and id only, so the title checked below
        // can only have come from the fetch.
        MLObject.createWithoutData("Note", b.getObjectId()).fetchInBackground(new GetCallback<MLObject>() {
            @Override
            public void done(MLObject object, MLException e) {
                fetched.set(object, e);
            }
        });
        assertEquals("乙", fetched.value().get("title"));

        Got<Void> deleted = new Got<>();
        a.deleteInBackground(deleted(deleted));
        deleted.value();
        assertNull(held("classes", "Note", a.getObjectId()));
        // An id the server does not hold fails the batch; the others are deleted.
        Got<Void> deletedAll = new Got<>();
        MLObject.deleteAllInBackground(Arrays.asList(b, MLObject.createWithoutData("Note", "nope")),
                deleted(deletedAll));
        assertEquals(MLException.BATCH_FAILED, deletedAll.code());
        assertTrue(b.isDeleted());
        assertNull(held("classes", "Note", b.getObjectId()));
    }

    /**
     * Each call builds a fresh Shop query on one city with the given cache policy, so two calls
     * give two separate queries, each with its own cache.
     */
    private static MLQuery<MLObject> inCity(String city, MLQuery.CachePolicy policy) {
        MLQuery<MLObject> query = new MLQuery<MLObject>("Shop").whereEqualTo("city", city);
        query.setCachePolicy(policy);
        return query;
    }

    /**
     * Starts the find at once and returns the Got; the caller waits through value() or code().
     */
    private static Got<List<MLObject>> find(MLQuery<MLObject> query) {
        final Got<List<MLObject>> got = new Got<>();
        query.findInBackground(new FindCallback<MLObject>() {
            @Override
            public void done(List<MLObject> list, MLException e) {
                got.set(list, e);
            }
        });
        return got;
    }

    @Test
    public void queriesFindAndCountAndEachQueryHasItsOwnCache() throws Exception {
        List<MLObject> shops = Arrays.asList(new MLObject("Shop"), new MLObject("Shop"), new MLObject("Shop"));
        String[][] values = {{"东城店", "北京"}, {"西城店", "北京"}, {"浦东店", "上海"}};
        // Gives two shops one city and the third another, so the city filter below should match
        // exactly two.
        for (int i = 0; i < 3; i++) {
            shops.get(i).put("name", values[i][0]);
            shops.get(i).put("city", values[i][1]);
        }
        Got<Void> seeded = new Got<>();
        MLObject.saveAllInBackground(shops, saved(seeded));
        seeded.value();

        MLQuery<MLObject> first = inCity("北京", MLQuery.CachePolicy.NETWORK_ONLY);
        // With a limit of 1 only one of the two matching shops comes back, and that reply is
        // cached under this query alone.
        first.setLimit(1);
        assertEquals(1, find(first).value().size());
        // Without the limit it is another query: the first one's cached reply does not answer it.
        MLQuery<MLObject> all = inCity("北京", MLQuery.CachePolicy.CACHE_ELSE_NETWORK);
        // Names are compared as a set because the order of the found shops is not part of what is
        // checked.
        HashSet<Object> names = new HashSet<>();
        for (MLObject shop : find(all).value()) {
            names.add(shop.get("name"));
        }
        assertEquals(new HashSet<Object>(Arrays.asList("东城店", "西城店")), names);

        final Got<Integer> count = new Got<>();
        all.countInBackground(new CountCallback() {
            @Override
            public void done(int n, MLException e) {
                count.set(n, e);
            }
        });
        assertEquals(Integer.valueOf(2), count.value());
        // The count leaves the query as it was, and reading the cache keeps it.
        assertEquals(2, find(all).value().size());
        // With CACHE_ONLY this find can only be answered from what the earlier find on the same
        // query stored.
        all.setCachePolicy(MLQuery.CachePolicy.CACHE_ONLY);
        assertEquals(2, find(all).value().size());
        // No match is an error, not an empty list.
        assertEquals(MLException.OBJECT_NOT_FOUND,
                find(inCity("广州", MLQuery.CachePolicy.NETWORK_ONLY)).code());
    }

    /**
     * Fetches the installation's fields from the server; the Got holds the fetched object or the
     * error.
     */
    private static Got<MLInstallation> fetch(MLInstallation installation) {
        final Got<MLInstallation> got = new Got<>();
        installation.fetchInBackground(new GetCallback<MLInstallation>() {
            @Override
            public void done(MLInstallation object, MLException e) {
                got.set(object, e);
            }
        });
        return got;
    }

    @Test
    public void installationsAreSavedAndFetched() throws Exception {
        MLInstallation phone = new MLInstallation();
        MLInstallation pad = new MLInstallation();
        // Each save is waited on in turn, so both installations have object ids before the server
        // data is read.
        for (MLInstallation installation : Arrays.asList(phone, pad)) {
            installation.put("badge", 1);
            Got<Void> got = new Got<>();
            installation.saveInBackground(saved(got));
            got.value();
        }
        // The test puts only badge, so channel was added to the record on its way to the server.
        assertEquals("official", held("installations", pad.getObjectId()).get("channel").getAsString());

        // Changes badge in the server's stored record only, so the fetch below shows the server
        // value replacing the local 1.
        held("installations", pad.getObjectId()).addProperty("badge", 5);
        assertEquals(5, fetch(pad).value().get("badge"));
        // phone was not fetched and keeps its local badge, so a fetch of one installation leaves
        // another untouched.
        assertEquals(1, phone.get("badge"));
        // One the server no longer holds is not found.
        held("installations").remove(phone.getObjectId());
        assertEquals(MLException.OBJECT_NOT_FOUND, fetch(phone).code());
    }
}
