/*
 * Drives DoReserveActivity with Robolectric against a local backend that is started before and
 * stopped after each test. Tests sign in or build a ReserveOrder, open the screen with it as the
 * order extra, fill in the contact and tap reserve. Where a booking succeeds, they poll until the
 * order detail is started for result and read the created ReserveOrder from its
 * reserve_order_intent_key extra. Other tests cover refusals: an empty required field, a full
 * slot, a bad phone and an item that cannot be booked.
 */
package com.ixdelin.mobile.module.reverse.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.common.AppContext;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.ReserveTests;
import com.ixdelin.mobile.module.reverse.api.ReserveApi;
import com.ixdelin.mobile.module.reverse.model.ReserveCustomAttr;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import backend.BackendServer;
import okhttp3.ResponseBody;

/** Making a reservation: the contact form, the item's fields, a voucher, its checks, the order and the refusals. */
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

    /**
     * setup() takes the activity through create, start and resume, so its views are ready on
     * return.
     */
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

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Saves an address straight over HTTP with the token header, outside the app, so the screen
     * finds it when it loads. setDoOutput is needed to send a body, and closing the stream sends
     * it before the response code is read.
     */
    private void saveAddress(String userId, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/common/address").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("token", token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"userId\":\"" + userId + "\",\"name\":\"李雷\",\"tel\":\"13812345678\",\"street\":\"海淀区学院路5号\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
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
                // Enabling needs a non-blank name and a valid phone, so it shows the saved address
                // has been loaded into the form.
                return reserve.isEnabled();
            }
        });
        assertEquals("李雷", text(activity, R.id.username_et));
        assertEquals("13812345678", text(activity, R.id.phone_et));
        assertEquals("海淀区学院路5号", text(activity, R.id.address_et));
        type(activity, R.id.remark_et, "请带清洁剂");

        reserve.performClick();
        // Peeking leaves the intent in place for getNextStartedActivityForResult to take just
        // after.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        });
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ReserveOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The created order comes back serialized in the extra, with a bill number and an id that
        // the id extra repeats.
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
                // The contact line filling in shows the order was loaded from the server.
                return text(detailActivity, R.id.order_contact).contains("13812345678");
            }
        });
        assertTrue(text(detailActivity, R.id.order_bill).contains(created.getBillNum()));
        assertEquals("上门保洁", text(detailActivity, R.id.title));
        assertEquals(activity.getString(R.string.activity_reserve_cancel), text(detailActivity, R.id.order_policy));
        assertEquals(Activity.RESULT_OK, shadowOf(detailActivity).getResultCode());

        // Handing the detail's OK back is expected to finish this screen with OK as well.
        shadowOf(activity).receiveResult(detail, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Clicks an item in the list of the most recent AlertDialog; performItemClick needs a row
     * view, so one is built from the adapter.
     */
    private static void choose(int position) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void theItemsFieldsAndAVoucherGoWithTheOrder() throws Exception {
        // a user who took the shop's voucher (¥10 off from ¥50) and the platform's (8.5折)
        ReserveTests.signIn(AppContext.getInstance(), "u9", "t9");
        // A one-slot counter lets the callbacks, which may run later, report that both vouchers
        // were received.
        final int[] taken = new int[1];
        for (String voucher : new String[]{"rv1", "rv2"}) {
            ReserveApi.getInstance().receiveVoucher(voucher, new ReserveApi.ReserveCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody body) {
                    taken[0]++;
                }

                @Override
                public void onFail(Throwable t) {
                }
            });
        }
        // the item screen: tomorrow's 09:00 slot
        Intent item = new Intent(AppContext.getInstance(), ReserveDetailActivity.class).putExtra("id", "ri1").putExtra("mallId", "s1");
        ReserveDetailActivity detail = Robolectric.buildActivity(ReserveDetailActivity.class, item).setup().get();
        final GridView times = (GridView) detail.findViewById(R.id.reserve_times);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both vouchers and the three time slots together, so the order below is
                // made after the user holds the vouchers.
                return taken[0] == 2 && times.getAdapter() != null && times.getAdapter().getCount() == 3;
            }
        });
        times.performItemClick(times.getAdapter().getView(0, null, times), 0, 0);
        detail.findViewById(R.id.reserve).performClick();
        // Picking slot 0 and tapping reserve makes the item screen start DoReserveActivity for
        // result; that intent opens the screen under test, so the order comes from the item screen
        // and not from ReserveTests.order.
        Intent start = shadowOf(detail).getNextStartedActivityForResult().intent;
        final DoReserveActivity activity = Robolectric.buildActivity(DoReserveActivity.class, start).setup().get();

        final RecyclerView vouchers = (RecyclerView) activity.findViewById(R.id.member_vouchers);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vouchers.getAdapter() != null && vouchers.getAdapter().getItemCount() == 2;
            }
        });
        // A RecyclerView creates its rows only when laid out, so the screen is laid out before
        // child 0 is read.
        ReserveTests.layOut(activity);
        assertEquals("¥10", text(vouchers.getChildAt(0), R.id.voucher_value));
        // a usable voucher's white 店铺券 label stands on a coloured label
        assertNotNull(vouchers.getChildAt(0).findViewById(R.id.voucher_label).getBackground());
        // the user changes their mind: 8.5折, then ¥10, then 8.5折 again
        for (int position : new int[]{1, 0, 1}) {
            ReserveTests.layOut(activity);
            // Clicks may rebind rows, so the layout runs again before each holder is found; the
            // loop ends on position 1, the 8.5折 voucher.
            vouchers.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkbox).performClick();
        }
        type(activity, R.id.username_et, "李雷");
        type(activity, R.id.phone_et, "13812345678");

        // the required service left empty: refused
        activity.findViewById(R.id.reserve).performClick();
        // Name and phone are already valid here, so the refusal comes from the empty required
        // service row.
        assertEquals("请选择服务项目", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // the rows follow a spacer: single choice with a second level, multiple choice, text, file
        LinearLayout form = (LinearLayout) activity.findViewById(R.id.custom_attrs);
        // Form child n holds custom attribute n-1 because of the spacer; the order check below
        // reads attribute 1 for child 2 and attribute 3 for child 4.
        form.getChildAt(1).performClick();
        // The first choice picks the first level; the second picks in the second-level list that
        // follows.
        choose(0);
        choose(0);
        assertEquals("剪发,短发", text(form.getChildAt(1), R.id.tv_value));
        form.getChildAt(2).performClick();
        choose(0);
        // Options 0 and 2 are ticked in the multiple-choice list, then the positive button applies
        // them.
        choose(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the confirm posted, so the choice reaches the row
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.getChildAt(3).findViewById(R.id.et_value)).setText("稍微打薄");
        form.getChildAt(4).performClick();
        // The file row's dialog starts a picker for any type; the result handed back is a file Uri
        // to the three-byte file written here.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pick_pic).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("*/*", pick.getType());
        File picture = new File(activity.getFilesDir(), "style.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        final View icon = form.getChildAt(4).findViewById(R.id.iv_icon);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The file row's icon turning visible shows the picked file was accepted, which
                // may happen asynchronously, so it is polled.
                return icon.getVisibility() == View.VISIBLE;
            }
        });

        activity.findViewById(R.id.reserve).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        });
        Intent detailOfOrder = shadowOf(activity).getNextStartedActivityForResult().intent;
        ReserveOrder created = (ReserveOrder) detailOfOrder.getSerializableExtra("reserve_order_intent_key");
        // For a 5000 price, 4250 matches the 8.5折 voucher alone (5000 × 0.85); ¥10 off alone would
        // give 4000, and both together would give less still.
        assertEquals(4250, created.getPayMoney());
        assertEquals(Arrays.asList("洗头", "护理"), created.getCustomAttrs().get(1).getValue());
        // The file value ends with the picked file's name, whatever path it is stored under.
        assertTrue(created.getCustomAttrs().get(3).getValue().get(0).endsWith("/style.png"));

        // the order shows, with the fields' values
        final ReserveOrderDetailActivity order = Robolectric.buildActivity(ReserveOrderDetailActivity.class, detailOfOrder).setup().get();
        // Money is shown in yuan: 4250 / 100 = ¥42.50.
        assertEquals("¥42.50", text(order, R.id.money));
        LinearLayout summary = (LinearLayout) order.findViewById(R.id.custom_attrs);
        // The summary keeps the same spacer offset: child 1 is the service row and child 3 the
        // text row.
        assertEquals("服务项目：剪发,短发", text(summary.getChildAt(1), R.id.tv_label));
        assertEquals("发型要求：稍微打薄", text(summary.getChildAt(3), R.id.tv_label));
    }

    @Test
    public void cancellingAnotherServicesSecondLevelKeepsTheSavedChoice() throws Exception {
        // The service attribute starts already set to 剪发 then 短发, for the slot at 32400 seconds,
        // 09:00.
        ReserveOrder order = ReserveTests.order("ri1", 0, 5000, 32400);
        order.setCustomAttrs(new Gson().fromJson("[{\"name\":\"服务项目\",\"type\":1,\"required\":true,\"value\":[\"剪发\",\"短发\"],"
                + "\"options\":[{\"label\":\"剪发\",\"children\":[{\"label\":\"短发\"}]},{\"label\":\"烫发\",\"children\":[{\"label\":\"卷发\"}]}]}]",
                new TypeToken<ArrayList<ReserveCustomAttr>>() { }.getType()));
        final DoReserveActivity activity = open(order);
        View row = ((LinearLayout) activity.findViewById(R.id.custom_attrs)).getChildAt(1);
        row.performClick();
        // Choosing option 1, 烫发, opens its second level; cancelling there must leave the saved
        // value untouched.
        choose(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("剪发,短发", text(row, R.id.tv_value));

        type(activity, R.id.username_et, "李雷");
        type(activity, R.id.phone_et, "13812345678");
        activity.findViewById(R.id.reserve).performClick();
        Backend.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ReserveOrder created = (ReserveOrder) shadowOf(activity).getNextStartedActivityForResult().intent
                .getSerializableExtra("reserve_order_intent_key");
        // The saved two-level value is what goes into the created order.
        assertEquals(Arrays.asList("剪发", "短发"), created.getCustomAttrs().get(0).getValue());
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
        // Takes the first booking's detail intent off the queue, so the null check on the second
        // screen cannot see it.
        shadowOf(first).getNextStartedActivityForResult();

        final DoReserveActivity activity = open(ReserveTests.order("ri1", 0, 5000, 36000));
        type(activity, R.id.username_et, "李雷");
        type(activity, R.id.phone_et, "13812345678");
        final Button reserve = (Button) activity.findViewById(R.id.reserve);
        reserve.performClick();
        // Right after the tap, before any answer, the button is off and a progress dialog shows,
        // so the request is in flight.
        assertFalse(reserve.isEnabled());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Re-enabling shows the server's answer has been handled.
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
        // Seven digits are refused and eleven accepted; each setText is rechecked at once, with no
        // wait.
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
        // a form with a required field, left unsent, asks nothing of this one
        ReserveOrder left = ReserveTests.order("ri1", 0, 5000, 32400);
        left.setCustomAttrs(new Gson().fromJson("[{\"name\":\"发型要求\",\"type\":3,\"required\":true}]",
                new TypeToken<ArrayList<ReserveCustomAttr>>() { }.getType()));
        // This first screen stays open behind the second, which is the one submitted.
        open(left);
        final DoReserveActivity activity = open(ReserveTests.order("ri3", 0, 8000, 36000));
        type(activity, R.id.username_et, "李雷");
        type(activity, R.id.phone_et, "13812345678");
        activity.findViewById(R.id.reserve).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The refusal is awaited through the screen finishing; the toast then gives the
                // reason.
                return activity.isFinishing();
            }
        });
        assertEquals(activity.getString(R.string.activity_do_reserve_can_not_reserve), ShadowToast.getTextOfLatestToast());
    }
}
