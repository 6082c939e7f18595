package com.ixdelin.mobile.module.reverse.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.model.ReserveCustomAttr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** The reservation's custom form: a row per attribute type, filled in and collected. */
@RunWith(RobolectricTestRunner.class)
public class ReserveCustomAttrViewTest {

    private static final String ATTRS = "["
            + "{\"name\":\"服务项目\",\"type\":1,\"required\":true,\"options\":[{\"label\":\"剪发\",\"children\":[{\"label\":\"短发\"},{\"label\":\"长发\"}]},{\"label\":\"染发\"}]},"
            + "{\"name\":\"附加服务\",\"type\":2,\"required\":true,\"options\":[{\"label\":\"洗头\"},{\"label\":\"按摩\"},{\"label\":\"护理\"}]},"
            + "{\"name\":\"发型要求\",\"type\":3,\"required\":true},"
            + "{\"name\":\"参考图片\",\"type\":4,\"required\":true}]";

    private BackendServer server;
    private Activity activity;
    private LinearLayout container;
    private List<ReserveCustomAttr> attrs;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        container = new LinearLayout(activity);
        activity.setContentView(container);
        attrs = new Gson().fromJson(ATTRS, new TypeToken<List<ReserveCustomAttr>>() { }.getType());
        ReserveCustomAttrView.populate(activity, container, attrs, 0, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Row i of the form (child 0 is the spacer above the rows). */
    private View row(int i) {
        return container.getChildAt(i + 1);
    }

    private static void choose(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    @Test
    public void eachAttributeTypeIsFilledInAndCollected() throws Exception {
        assertEquals(5, container.getChildCount());
        // nothing chosen yet: the first required row is named
        assertFalse(ReserveCustomAttrView.validateAll(activity));
        assertEquals("请选择服务项目", ShadowToast.getTextOfLatestToast());

        // single choice with a second level
        row(0).performClick();
        choose(latestDialog(), 0);
        choose(latestDialog(), 0);
        assertEquals("剪发,短发", ((TextView) row(0).findViewById(R.id.tv_value)).getText().toString());

        // multiple choice, kept on OK
        row(1).performClick();
        AlertDialog multi = latestDialog();
        choose(multi, 0);
        choose(multi, 2);
        multi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("洗头,护理", ((TextView) row(1).findViewById(R.id.tv_value)).getText().toString());

        // text input
        ((EditText) row(2).findViewById(R.id.et_value)).setText("稍微打薄");

        // file: picked, uploaded to the server, its address kept
        row(3).performClick();
        latestDialog().findViewById(R.id.dialog_pick_pic).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("*/*", pick.getType());
        File picture = new File(activity.getFilesDir(), "style.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        // request codes of row 3: camera 59, pick 60, permission 61
        ReserveCustomAttrView.dispatchActivityResult(60, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        final View icon = row(3).findViewById(R.id.iv_icon);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon.getVisibility() == View.VISIBLE;
            }
        });

        assertTrue(ReserveCustomAttrView.validateAll(activity));
        assertEquals(Arrays.asList("剪发", "短发"), attrs.get(0).getValue());
        assertEquals(Arrays.asList("洗头", "护理"), attrs.get(1).getValue());
        assertEquals(Arrays.asList("稍微打薄"), attrs.get(2).getValue());
        String url = attrs.get(3).getValue().get(0);
        assertTrue(url, url.startsWith("http://localhost:") && url.endsWith("/style.png"));
    }

    @Test
    public void summaryModeShowsTheValues() {
        attrs.get(0).setValue(Arrays.asList("剪发", "短发"));
        attrs.get(2).setValue(Arrays.asList("稍微打薄"));
        ReserveCustomAttrView.populate(activity, container, attrs, 1, true);
        assertEquals("服务项目：剪发,短发", ((TextView) row(0).findViewById(R.id.tv_label)).getText().toString());
        assertEquals("附加服务：--", ((TextView) row(1).findViewById(R.id.tv_label)).getText().toString());
        assertEquals("发型要求：稍微打薄", ((TextView) row(2).findViewById(R.id.tv_label)).getText().toString());
    }
}
