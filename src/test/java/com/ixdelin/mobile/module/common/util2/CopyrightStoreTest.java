package com.ixdelin.mobile.module.common.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ixdelin.mobile.module.common.Waits;
import com.ixdelin.mobile.module.common.models.Copyright;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CopyrightStoreTest {

    @Test
    public void fetchedCopyrightIsKeptAndAFailedFetchKeepsNothing() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // No server: the fetch fails and nothing is stored.
        CopyrightStore.fetchCopyright(context);
        Thread.sleep(500);
        Waits.until(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
        assertNull(CopyrightStore.getCopyright(context));

        BackendServer server = BackendServer.start(8089);
        try {
            HttpURLConnection put = (HttpURLConnection) new URL("http://localhost:8089/common/copyright").openConnection();
            put.setRequestMethod("PUT");
            put.setDoOutput(true);
            try (OutputStream out = put.getOutputStream()) {
                out.write("{\"company\":\"艾克斯德林\",\"content\":\"© 2026 艾克斯德林\"}".getBytes("UTF-8"));
            }
            assertEquals(200, put.getResponseCode());

            CopyrightStore.fetchCopyright(context);
            Waits.until(new Callable<Boolean>() {
                public Boolean call() {
                    return CopyrightStore.getCopyright(context) != null;
                }
            });
            Copyright copyright = CopyrightStore.getCopyright(context);
            assertEquals("© 2026 艾克斯德林", copyright.getContent());
            assertEquals("艾克斯德林", copyright.getCompany());
        } finally {
            server.stop();
        }
    }
}
