package com.ixdelin.mobile.module.business;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.rules.ExternalResource;

import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.business.api.BusinessApi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** A rule: the backend on the port server_url names, and a wait that runs the main looper meanwhile. */
public final class CatalogServer extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = Backend.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** One BusinessApi call, handed the callback. */
    public interface Request<T> {
        void send(BusinessApi.ApiCallback<T> callback);
    }

    /** Makes the call and waits for its result; a failure fails the test. */
    public static <T> T fetch(Request<T> request) throws Exception {
        final List<T> results = new ArrayList<>();
        request.send(new BusinessApi.ApiCallback<T>() {
            @Override
            public void onSuccess(T t) {
                results.add(t);
            }

            @Override
            public void onFail(Throwable t) {
                throw new AssertionError(t);
            }
        });
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    /** Runs the main looper until the condition holds (API replies arrive on it), or fails after 5 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** Lays a list out tall enough for all its rows. */
    public static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
