/*
 * Drives a plain Activity through resume and pause pairs under Robolectric and checks the session,
 * page and device records that the AnalyticsBackend rule collects. The gaps are timed against
 * sessionContinueTime. The first pause is followed at once by a resume, so the session continues.
 * The second waits 1500 ms, past the 1000 ms set, so the next resume opens a new session. Three
 * pauses give three session events and four page events, each kind awaited by name.
 */
package com.dalvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {

    @Rule
    public final AnalyticsBackend backend = new AnalyticsBackend(true);

    @Test
    public void screenResumesAndPausesMakeSessionAndPageEvents() throws Exception {
        // Set before any activity event, so every resume and pause below is judged against 1000
        // ms.
        DalvoMex.options.sessionContinueTime = 1000;
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // A full second passes before the first pause, so the second session event's startTime
        // comes after the first's.
        Thread.sleep(1000);
        screen.pause();
        screen.resume();
        screen.pause();
        // 1500 ms exceeds the 1000 ms continue time, so the resume on the next line starts a new
        // session and the third session event carries a different id.
        Thread.sleep(1500);
        screen.resume();
        screen.pause();

        // One session event per pause; the short pause keeps the session, the long one ends it.
        JsonArray sessions = backend.await("sessions", 3);
        assertEquals(3, sessions.size());
        String first = sessionId(sessions, 0);
        assertEquals(first, sessionId(sessions, 1));
        // Each event starts at its own resume, over a second after the first here.
        assertTrue(sessions.get(1).getAsJsonObject().get("startTime").getAsLong()
                > sessions.get(0).getAsJsonObject().get("startTime").getAsLong());
        String second = sessionId(sessions, 2);
        assertNotEquals(first, second);
        assertEquals("official", sessions.get(0).getAsJsonObject().get("channel").getAsString());

        // Open, transition on reopening, the ended page closing the old session, open in the new.
        JsonArray pages = backend.await("pages", 4);
        assertEquals(4, pages.size());
        String name = Activity.class.getName();
        // The url expected on pages 0 and 3, the first page event of each session.
        String none = "21a9dc9376034b8a9326aae32dd99e6e";
        assertPage(pages, 0, first, none, name);
        assertPage(pages, 1, first, name, name);
        assertPage(pages, 2, first, name, "8cf1f64d97224f6eba3867b57822f528");
        assertPage(pages, 3, second, none, name);

        // Each upload carries the device record.
        JsonObject device = backend.await("devices", 1).get(0).getAsJsonObject();
        assertEquals(MLInstallation.currentInstallationId(), device.get("appUserId").getAsString());
        assertEquals("official", device.get("channel").getAsString());
    }

    /**
     * Reads the sessionId string of the event at index i; a missing field fails the test with an
     * exception.
     */
    private static String sessionId(JsonArray events, int i) {
        return events.get(i).getAsJsonObject().get("sessionId").getAsString();
    }

    /**
     * Checks one page event's session id, url and referer against the expected values.
     */
    private static void assertPage(JsonArray pages, int i, String sessionId, String url, String referer) {
        JsonObject page = pages.get(i).getAsJsonObject();
        assertEquals(sessionId, page.get("sessionId").getAsString());
        assertEquals(url, page.get("url").getAsString());
        assertEquals(referer, page.get("referer").getAsString());
    }
}
