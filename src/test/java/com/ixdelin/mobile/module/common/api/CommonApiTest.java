/*
 * Saves an address for user 501 on a local BackendServer with an HTTP POST that carries a token
 * header. It then reads the address through CommonApi twice: once with that token and once with an
 * empty one. Waits.until idles the main looper until both callbacks have fired. The token call
 * must return the saved fields, and the other call must fail with a not-signed-in message.
 */
package com.ixdelin.mobile.module.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdelin.mobile.module.common.Waits;
import com.ixdelin.mobile.module.common.models.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CommonApiTest {

    @Test
    public void savedAddressComesBackForItsUserAndNotWithoutASession() throws Exception {
        BackendServer server = BackendServer.start(8089);
        try {
            HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:8089/common/address").openConnection();
            post.setRequestMethod("POST");
            // The same token is passed to the first getAddress call below, so the read uses the
            // token that saved the address.
            post.setRequestProperty("token", "t-501");
            post.setDoOutput(true);
            try (OutputStream out = post.getOutputStream()) {
                out.write("{\"userId\":\"501\",\"name\":\"王芳\",\"tel\":\"13800138000\",\"street\":\"长宁路100号\"}".getBytes("UTF-8"));
            }
            assertEquals(HttpURLConnection.HTTP_OK, post.getResponseCode());

            // Holds Objects because a success adds an Address and a failure adds a Throwable.
            final List<Object> replies = new ArrayList<>();
            CommonApi.ApiCallback<Address> callback = new CommonApi.ApiCallback<Address>() {
                @Override
                public void onSuccess(Address address) {
                    replies.add(address);
                }

                @Override
                public void onFail(Throwable e) {
                    replies.add(e);
                }
            };
            CommonApi.getInstance().getAddress("t-501", "501", callback);
            CommonApi.getInstance().getAddress("", "501", callback);
            Waits.until(new Callable<Boolean>() {
                public Boolean call() {
                    return replies.size() == 2;
                }
            });
            // The test does not rely on which reply arrives first, so each reply is picked by its
            // type.
            Address address = (Address) (replies.get(0) instanceof Address ? replies.get(0) : replies.get(1));
            Object failure = replies.get(0) instanceof Address ? replies.get(1) : replies.get(0);
            assertEquals("王芳", address.getName());
            assertEquals("13800138000", address.getTel());
            assertEquals("长宁路100号", address.getStreet());
            assertTrue(String.valueOf(failure), ((Throwable) failure).getMessage().contains("not signed in"));
        } finally {
            // Stopped in finally so that port 8089 is released even when an assertion fails.
            server.stop();
        }
    }
}
