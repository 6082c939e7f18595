package com.dalvomex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.R;

import java.net.BindException;
import java.net.URI;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Test rule: starts the SDK as the app starts it (with its crash handler) and, with a server, the
 * backend stand-in at the server_url setting; reads back the analytics records the backend holds.
 * Afterwards it stops the server and puts back the crash handler the SDK replaced.
 */
public class AnalyticsBackend extends ExternalResource {

    private final boolean withServer;
    private BackendServer server;
    private Thread.UncaughtExceptionHandler previousHandler;

    public AnalyticsBackend(boolean withServer) {
        this.withServer = withServer;
    }

    @Override
    protected void before() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String serverUrl = app.getString(R.string.server_url);
        // Other runs on this machine may hold the port for a while.
        for (int i = 0; withServer && server == null; i++) {
            try {
                server = BackendServer.start(URI.create(serverUrl).getPort());
            } catch (BindException e) {
                if (i == 180) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        DalvoMex.initialize(app, app.getString(R.string.app_id), "test-key", serverUrl);
    }

    @Override
    protected void after() {
        if (server != null) {
            server.stop();
        }
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    /**
     * The records of one kind ("sessions", "pages", "events", "crashes", "devices") once there are
     * at least atLeast of them, or what there is after about five seconds. Runs the main looper
     * meanwhile, where the SDK delivers request results.
     */
    public JsonArray await(String kind, int atLeast) throws InterruptedException {
        return await(kind, "", atLeast);
    }

    /** As await(kind, atLeast), of the custom events only those whose id starts with prefix. */
    public JsonArray await(String kind, String prefix, int atLeast) throws InterruptedException {
        JsonObject store = server.data.getAsJsonObject("analytics");
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JsonArray held = new JsonArray();
            synchronized (store) {
                for (JsonElement record : store.getAsJsonArray(kind)) {
                    if (prefix.isEmpty() || record.getAsJsonObject().get("eventId").getAsString().startsWith(prefix)) {
                        held.add(record.deepCopy());
                    }
                }
            }
            if (held.size() >= atLeast || i == 250) {
                return held;
            }
            Thread.sleep(20);
        }
    }
}
