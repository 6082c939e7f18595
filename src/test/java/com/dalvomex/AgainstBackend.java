package com.dalvomex;

import java.net.BindException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Tests of SDK jobs against the backend stand-in on the settings' address: the server runs for the
 * test class, the SDK is started afresh and nobody is logged in before each test.
 */
abstract class AgainstBackend {

    static BackendServer server;

    /** Other builds on this machine may hold the port for a while: wait for it, up to two minutes. */
    @BeforeClass
    public static void startServer() throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                server = BackendServer.start(8089);
                return;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startSdk() {
        DalvoMex.initialize(RuntimeEnvironment.getApplication(), "ixdelin", "key", "http://localhost:8089/");
        MLUser.currentUser = null;
    }
}
