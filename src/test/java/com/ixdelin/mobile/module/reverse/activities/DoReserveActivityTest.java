package com.ixdelin.mobile.module.reverse.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.common.AppContext;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.ReserveTests;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Making a reservation: the contact form, its checks, the order and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class DoReserveActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DoReserveActivity open(ReserveOrder order) {
        Intent intent = new Intent(AppContext.getInstance(), DoReserveActivity.class).putExtra("order", order);
        return Robolectric.buildActivity(DoReserveActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void saveAddress(String userId, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/common/address").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("token", token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"userId\":\"" + userId + "\",\"name\":\"李雷\",\"tel\":\"13812345678\",\"street\":\"海淀区学院路5号\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void bookingAtHomeWithTheSavedAddressReachesTheOrderDetail() throws Exception {
        ReserveTests.signIn(AppContext.getInstance(), "u1", "t1");
        saveAddress("u1", "t1");
        Intent start = new Intent(AppContext.getInstance(), DoReserveActivity.class)
                .putExtra("order", ReserveTests.order("ri2", 1, 0, 50400));
        ActivityController<DoReserveActivity> controller = Robolectric.buildActivity(DoReserveActivity.class, start).setup();
        final DoReserveActivity activity = controller.get();
        final Button reserve = (Button) activity.findViewById(R.id.reserve);
        assertEquals(activity.getString(R.string.activity_do_reserve_confirm_reserve), reserve.getText().toString());

        // name, phone and street come from the saved address
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reserve.isEnabled();
            }
        });
        assertEquals("李雷", text(activity, R.id.username_et));
        assertEquals("13812345678", text(activity, R.id.phone_et));
        assertEquals("海淀区学院路5号", text(activity, R.id.address_et));
        type(activity, R.id.remark_et, "请带清洁剂");

        reserve.performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        });
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ReserveOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        ReserveOrder created = (ReserveOrder) detail.getSerializableExtra("reserve_order_intent_key");
        assertNotNull(created.getBillNum());
        assertEquals(created.getId(), detail.getStringExtra("id"));
        // the address travels as the remark, the remark as its second part
        assertEquals("海淀区学院路5号", created.getRemark());
        assertEquals("请带清洁剂", created.getRemarkSub());

        // the detail screen loads the order and, the free booking being made, answers OK
        final ReserveOrderDetailActivity detailActivity = Robolectric.buildActivity(ReserveOrderDetailActivity.class, detail).setup().get();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(detailActivity, R.id.order_contact).contains("13812345678");
            }
        });
        assertTrue(text(detailActivity, R.id.order_bill).contains(created.getBillNum()));
        assertEquals("上门保洁", text(detailActivity, R.id.title));
        assertEquals(activity.getString(R.string.activity_reserve_cancel), text(detailActivity, R.id.order_policy));
        assertEquals(Activity.RESULT_OK, shadowOf(detailActivity).getResultCode());

        shadowOf(activity).receiveResult(detail, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aFullSlotIsRefused() throws Exception {
        // the 10:00 slot of the hair cut has one place; someone else takes it first
        final DoReserveActivity first = open(ReserveTests.order("ri1", 0, 5000, 36000));
        type(first, R.id.username_et, "韩梅梅");
        type(first, R.id.phone_et, "13700000001");
        first.findViewById(R.id.reserve).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(first).peekNextStartedActivityForResult() != null;
            }
        });
        shadowOf(first).getNextStartedActivityForResult();

        final DoReserveActivity activity = open(ReserveTests.order("ri1", 0, 5000, 36000));
        type(activity, R.id.username_et, "李雷");
        type(activity, R.id.phone_et, "13812345678");
        final Button reserve = (Button) activity.findViewById(R.id.reserve);
        reserve.performClick();
        assertFalse(reserve.isEnabled());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reserve.isEnabled();
            }
        });
        assertEquals(activity.getString(R.string.activity_do_reserve_time_full), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aBadPhoneNumberKeepsSubmitDisabled() {
        DoReserveActivity activity = open(ReserveTests.order("ri1", 0, 5000, 32400));
        Button reserve = (Button) activity.findViewById(R.id.reserve);
        type(activity, R.id.username_et, "李雷");
        type(activity, R.id.phone_et, "1381234");
        assertFalse(reserve.isEnabled());
        type(activity, R.id.phone_et, "13812345678");
        assertTrue(reserve.isEnabled());
        // a blank name disables it again
        type(activity, R.id.username_et, "  ");
        assertFalse(reserve.isEnabled());
    }

    @Test
    public void aClosedShopAnswersWithoutBillAndTheScreenCloses() throws Exception {
        final DoReserveActivity activity = open(ReserveTests.order("ri3", 0, 8000, 36000));
        type(activity, R.id.username_et, "李雷");
        type(activity, R.id.phone_et, "13812345678");
        activity.findViewById(R.id.reserve).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(activity.getString(R.string.activity_do_reserve_can_not_reserve), ShadowToast.getTextOfLatestToast());
    }
}
