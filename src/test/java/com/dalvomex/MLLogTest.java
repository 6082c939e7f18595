/*
 * Checks MLLog's level filtering through Robolectric's ShadowLog. With the SDK started by the rule
 * for a non-debuggable app, only warning and error lines reach the log. After the app is marked
 * debuggable and the SDK is started again, debug lines are written too, with d2's extra arguments
 * appended after " ~ " in list form.
 */
package com.dalvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.ixdelin.mobile.R;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MLLogTest {

    @Rule
    public final AnalyticsBackend backend = new AnalyticsBackend(false);

    @Test
    public void releaseAppLogsOnlyWarningsAndErrors() {
        MLLog.d("ML[Test]", "detail");
        MLLog.i("ML[Test]", "info");
        MLLog.w("ML[Test]", "warning");
        MLLog.e("ML[Test]", "failure", new IllegalStateException("boom"));

        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("ML[Test]");
        assertEquals(2, lines.size());
        assertEquals(Log.WARN, lines.get(0).type);
        assertEquals("warning", lines.get(0).msg);
        assertEquals(Log.ERROR, lines.get(1).type);
        // The error line holds the message, a newline and then the throwable's trace, so only its
        // start is compared.
        assertTrue(lines.get(1).msg.startsWith("failure\njava.lang.IllegalStateException: boom"));
    }

    @Test
    public void debuggableAppLogsDebugLines() {
        Application app = RuntimeEnvironment.getApplication();
        // The flag is set before initialize is called again here, so the SDK sees the app as
        // debuggable when it starts.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        DalvoMex.initialize(app, app.getString(R.string.app_id), "test-key", app.getString(R.string.server_url));
        MLLog.d2("ML[Test]", "saved", 1, "a");

        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("ML[Test]");
        assertEquals(1, lines.size());
        assertEquals(Log.DEBUG, lines.get(0).type);
        assertEquals("saved ~ [1, a]", lines.get(0).msg);
    }
}
