package com.ixdelin.mobile.sdk;

import com.dalvomex.DeleteCallback;
import com.dalvomex.LogInCallback;
import com.dalvomex.MLUser;
import com.dalvomex.SaveCallback;
import com.dalvomex.exception.MLException;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The SDK as the app starts it (AppContext), used from outside its package through its public
 * starts, against the backend stand-in on the server_url port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkServer {

    BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = Backend.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** What a callback got, and how often. */
    static class Got<T> {
        volatile int calls;
        T value;
        MLException error;

        void set(T value, MLException error) {
            this.value = value;
            this.error = error;
            calls++;
        }

        /** Waits for the callback; its error code, 0 without an error. */
        int code() throws Exception {
            Backend.await(() -> calls > 0);
            return error == null ? 0 : error.getCode();
        }

        /** Waits for the callback and fails on its error. */
        T value() throws Exception {
            if (code() != 0) {
                throw error;
            }
            return value;
        }
    }

    static SaveCallback saved(final Got<Void> got) {
        return new SaveCallback() {
            @Override
            public void done(MLException e) {
                got.set(null, e);
            }
        };
    }

    static DeleteCallback deleted(final Got<Void> got) {
        return new DeleteCallback() {
            @Override
            public void done(MLException e) {
                got.set(null, e);
            }
        };
    }

    static LogInCallback loggedIn(final Got<MLUser> got) {
        return new LogInCallback() {
            @Override
            public void done(MLUser user, MLException e) {
                got.set(user, e);
            }
        };
    }

    /** What the stand-in holds under the keys, e.g. ("classes", "Note", id); null if nothing. */
    JsonObject held(String... keys) {
        JsonObject object = server.data;
        for (int i = 0; object != null && i < keys.length; i++) {
            object = object.getAsJsonObject(keys[i]);
        }
        return object;
    }
}
