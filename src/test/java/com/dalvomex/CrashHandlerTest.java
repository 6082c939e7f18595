package com.dalvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Rule
    public final AnalyticsBackend backend = new AnalyticsBackend(true);

    @Test
    public void workerThreadCrashIsStoredThenReportedAndCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A handler set before the SDK's start still gets each crash.
        final AtomicInteger passedOn = new AtomicInteger();
        // Set before installCrashHandler, so the handler installed there finds this one as the
        // previous default; passedOn reaching 2 shows each crash is passed on to it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                passedOn.incrementAndGet();
            }
        });
        CrashHandler.installCrashHandler(app);
        for (int i = 0; i < 2; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("boom");
                }
            }, "worker");
            worker.start();
            // The uncaught-exception handler runs on the dying thread before it ends, so once join
            // returns the counter and the store already reflect that crash.
            worker.join();
        }
        assertEquals(2, passedOn.get());

        // The same crash twice is one record with its count.
        SharedPreferences store = app.getSharedPreferences("uncathException", Context.MODE_PRIVATE);
        assertEquals(1, store.getAll().size());
        // The store holds one JSON string per distinct crash; only the value is checked, not its
        // key.
        JSONObject stored = new JSONObject((String) store.getAll().values().iterator().next());
        assertEquals("java.lang.IllegalStateException: boom", stored.getString("crashInfo"));
        assertEquals(2, stored.getInt("crashCount"));

        // The next start reports it.
        CrashHandler.installCrashHandler(app);
        JsonArray crashes = backend.await("crashes", 1);
        assertEquals(1, crashes.size());
        JsonObject crash = crashes.get(0).getAsJsonObject();
        assertEquals("java.lang.IllegalStateException: boom", crash.get("crashInfo").getAsString());
        assertEquals(2, crash.get("crashCount").getAsInt());
        // The detail is the stack trace, which names this test class because the exception was
        // thrown from its anonymous Runnable.
        assertTrue(crash.get("crashDetailInfo").getAsString().contains("CrashHandlerTest"));

        // Once the server has it, the store is empty.
        for (int i = 0; i < 250 && !store.getAll().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(store.getAll().isEmpty());
    }
}
