package com.dalvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvomex.exception.MLException;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ObjectRequestsTest extends SdkServerTest {

    private JsonObject stored(String className, String id) {
        JsonObject objects = server.data.getAsJsonObject("classes").getAsJsonObject(className);
        return objects == null ? null : objects.getAsJsonObject(id);
    }

    /** An object as the server holds it, for fetch and delete. */
    private MLObject seed(String className, String title) {
        JsonObject object = new JsonObject();
        object.addProperty("objectId", "seed-" + title);
        object.addProperty("title", title);
        JsonObject classes = server.data.getAsJsonObject("classes");
        if (!classes.has(className)) {
            classes.add(className, new JsonObject());
        }
        classes.getAsJsonObject(className).add("seed-" + title, object);
        return MLObject.createWithoutData(className, "seed-" + title);
    }

    private Outcome<MLObject> fetch(MLObject object) {
        final Outcome<MLObject> outcome = new Outcome<>();
        return run(ObjectRequests.get(object, new GetCallback<MLObject>() {
            @Override
            public void done(MLObject fetched, MLException e) {
                outcome.finish(fetched, e);
            }
        }), outcome);
    }

    @Test
    public void saveCreatesThenUpdates() {
        MLObject note = new MLObject("Note");
        note.put("title", "第一条");
        note.put("due", new Date(0));
        Outcome<Void> created = new Outcome<>();
        run(ObjectRequests.save(note, saveCallback(created)), created);
        assertNull(created.error);
        assertNotNull(note.getObjectId());
        JsonObject onServer = stored("Note", note.getObjectId());
        assertEquals("第一条", onServer.get("title").getAsString());
        assertEquals("1970-01-01T00:00:00.000Z",
                onServer.getAsJsonObject("due").get("iso").getAsString());
        assertFalse(note.isDirty());

        note.put("title", "改过的");
        Outcome<Void> updated = new Outcome<>();
        run(ObjectRequests.save(note, saveCallback(updated)), updated);
        assertNull(updated.error);
        assertEquals("改过的", stored("Note", note.getObjectId()).get("title").getAsString());
        assertEquals("改过的", note.get("title"));
    }

    @Test
    public void saveOfCleanObjectCompletesWithoutRequest() {
        MLObject note = seed("Note", "clean");
        Outcome<Void> outcome = new Outcome<>();
        run(ObjectRequests.save(note, saveCallback(outcome)), outcome);
        assertNull(outcome.error);
        assertEquals(1, server.data.getAsJsonObject("classes").getAsJsonObject("Note").size());
    }

    @Test
    public void updateOfUnknownObjectFailsAndKeepsTheChange() {
        MLObject note = MLObject.createWithoutData("Note", "nope");
        note.put("title", "x");
        Outcome<Void> outcome = new Outcome<>();
        run(ObjectRequests.save(note, saveCallback(outcome)), outcome);
        assertEquals(MLException.UPDATE_FAILED, outcome.error.getCode());
        assertTrue(note.isDirty());
    }

    @Test
    public void fetchMergesServerFields() {
        MLObject note = seed("Note", "取回");
        Outcome<MLObject> outcome = fetch(note);
        assertNull(outcome.error);
        assertEquals("取回", outcome.value.get("title"));
    }

    @Test
    public void fetchOfUnknownIdReportsNotFound() {
        MLObject note = MLObject.createWithoutData("Note", "missing");
        Outcome<MLObject> outcome = fetch(note);
        assertEquals(MLException.OBJECT_NOT_FOUND, outcome.error.getCode());
        assertNull(outcome.value);
    }

    @Test
    public void deleteRemovesObject() {
        MLObject note = seed("Note", "删");
        Outcome<Void> outcome = new Outcome<>();
        run(ObjectRequests.delete(note, deleteCallback(outcome)), outcome);
        assertNull(outcome.error);
        assertTrue(note.isDeleted());
        assertNull(stored("Note", note.getObjectId()));
    }

    @Test
    public void deleteOfUnknownIdFails() {
        MLObject note = MLObject.createWithoutData("Note", "missing");
        Outcome<Void> outcome = new Outcome<>();
        run(ObjectRequests.delete(note, deleteCallback(outcome)), outcome);
        assertEquals(MLException.DELETE_FAILED, outcome.error.getCode());
        assertFalse(note.isDeleted());
    }

    @Test
    public void missingClassNameIsRefusedBeforeAnyRequest() {
        try {
            ObjectRequests.save(new MLObject(""), saveCallback(new Outcome<Void>()));
            fail();
        } catch (MLException e) {
            assertEquals(MLException.INVALID_CLASS_NAME, e.getCode());
        }
    }

    @Test
    public void batchSaveGivesEachObjectItsId() {
        List<MLObject> notes = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            MLObject note = new MLObject("Note");
            note.put("n", i);
            notes.add(note);
        }
        Outcome<Void> outcome = new Outcome<>();
        run(ObjectRequests.saveBatch(notes, saveCallback(outcome)), outcome);
        assertNull(outcome.error);
        for (int i = 0; i < 3; i++) {
            assertEquals(i, stored("Note", notes.get(i).getObjectId()).get("n").getAsInt());
        }
    }

    @Test
    public void batchOverFiftyIsRefused() {
        List<MLObject> notes = new ArrayList<>();
        for (int i = 0; i < 51; i++) {
            notes.add(new MLObject("Note"));
        }
        try {
            ObjectRequests.saveBatch(notes, saveCallback(new Outcome<Void>()));
            fail();
        } catch (MLException e) {
            assertEquals(MLException.BATCH_OVERFLOW, e.getCode());
        }
    }

    @Test
    public void batchDeleteRemovesAll() {
        List<MLObject> notes = Arrays.asList(seed("Note", "a"), seed("Note", "b"));
        Outcome<Void> outcome = new Outcome<>();
        run(ObjectRequests.deleteBatch(notes, deleteCallback(outcome)), outcome);
        assertNull(outcome.error);
        assertTrue(notes.get(0).isDeleted() && notes.get(1).isDeleted());
        assertEquals(0, server.data.getAsJsonObject("classes").getAsJsonObject("Note").size());
    }

    @Test
    public void batchDeleteWithUnknownIdReportsBatchFailure() {
        List<MLObject> notes = Arrays.asList(seed("Note", "a"),
                MLObject.createWithoutData("Note", "missing"));
        Outcome<Void> outcome = new Outcome<>();
        run(ObjectRequests.deleteBatch(notes, deleteCallback(outcome)), outcome);
        assertEquals(MLException.BATCH_FAILED, outcome.error.getCode());
        assertTrue(notes.get(0).isDeleted());
        assertFalse(notes.get(1).isDeleted());
    }
}
