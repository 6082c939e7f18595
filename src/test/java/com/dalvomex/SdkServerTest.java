package com.dalvomex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvomex.exception.MLException;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.BindException;

import backend.BackendServer;

/**
 * Starts the backend stand-in at the server_url setting's address and the SDK against it; runs
 * request tasks on the SDK's runner and waits for their callbacks on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkServerTest {

    static final String SERVER_URL = "http://localhost:8089/";
    static final int PORT = 8089;

    BackendServer server;

    /** What a callback got; calls counts the deliveries. */
    static class Outcome<T> {
        volatile int calls;
        T value;
        MLException error;

        synchronized void finish(T value, MLException error) {
            this.value = value;
            this.error = error;
            calls++;
        }
    }

    @Before
    public void startServerAndSdk() throws Exception {
        server = startServer();
        DalvoMex.initialize(RuntimeEnvironment.getApplication(), "test-app", "test-key", SERVER_URL);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Other builds on this machine may hold the port for a while. */
    static BackendServer startServer() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return BackendServer.start(PORT);
            } catch (BindException e) {
                if (i == 60) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    static <T> Outcome<T> await(Outcome<T> outcome, int calls) {
        long end = System.currentTimeMillis() + 15000;
        while (outcome.calls < calls) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("no callback within 15 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return outcome;
    }
}
