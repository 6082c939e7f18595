/*
 * Exercises the reservation item screen against a per-test backend, opening it for item ri1 at
 * store s1 through open(). open() waits until the slot grid has three entries and the stores grid,
 * voucher list and review list all have adapters, laying the activity out on each check. The
 * stores and reviews live on pager pages, so their views are null-checked. The tests read cells
 * through adapters or laid-out children, click days, slots, vouchers and tabs, and check the
 * intents the screen starts. One test books a slot through ReserveApi first so the screen shows it
 * as taken, and the voucher test reopens the screen to see state the server kept.
 */
package com.ixdelin.mobile.module.reverse.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.common.AppContext;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.ReserveTests;
import com.ixdelin.mobile.module.reverse.api.ReserveApi;
import com.ixdelin.mobile.module.reverse.model.ReserveOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** The item screen: days and their slots, vouchers, and the pages of stores and reviews. */
@RunWith(RobolectricTestRunner.class)
public class ReserveDetailActivityTest {

    private BackendServer server;
    /**
     * Set by open(); each call replaces it with a newly built screen, which the voucher test
     * relies on to reload from the server.
     */
    private ReserveDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() throws Exception {
        Intent intent = new Intent(AppContext.getInstance(), ReserveDetailActivity.class).putExtra("id", "ri1").putExtra("mallId", "s1");
        activity = Robolectric.buildActivity(ReserveDetailActivity.class, intent).setup().get();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ReserveTests.layOut(activity);
                GridView times = (GridView) activity.findViewById(R.id.reserve_times);
                // the stores and the reviews are on the tab pages
                GridView stores = (GridView) activity.findViewById(R.id.reserve_stores);
                RecyclerView vouchers = (RecyclerView) activity.findViewById(R.id.reserve_vouchers);
                RecyclerView comments = (RecyclerView) activity.findViewById(R.id.reserve_comments);
                // times and vouchers are dereferenced without a null check, so the condition
                // assumes both are on the main layout, while stores and comments may be absent
                // until their pages exist.
                return times.getAdapter() != null && times.getAdapter().getCount() == 3 && stores != null && stores.getAdapter() != null
                        && vouchers.getAdapter() != null && comments != null && comments.getAdapter() != null;
            }
        });
        // A final layout so the children the tests read reflect the data that satisfied the wait.
        ReserveTests.layOut(activity);
    }

    /**
     * Builds a fresh cell from the adapter instead of reading a laid-out child, so it shows the
     * adapter's current data before the grid redraws; the result joins time and state with a
     * space, e.g. "09:00-10:00 可预约".
     */
    private String slotState(int position) {
        GridView times = (GridView) activity.findViewById(R.id.reserve_times);
        View row = times.getAdapter().getView(position, null, times);
        return ((TextView) row.findViewById(R.id.reserve_duration_item_time)).getText() + " "
                + ((TextView) row.findViewById(R.id.reserve_duration_item_state)).getText();
    }

    @Test
    public void aDayAndAFreeSlotAreChosenAndBooked() throws Exception {
        // tomorrow's 10:00 slot has one place, taken already
        ReserveOrder taken = ReserveTests.order("ri1", 0, 5000, 36000);
        // Booked for tomorrow with a start offset of 36000, which is 10 × 3600, the same value the
        // 10:00 slot produces at the end of the test.
        taken.setPhone("13700000001");
        // A one-element array lets the anonymous callback set a flag, since a captured local must
        // be effectively final and cannot be assigned.
        final boolean[] done = new boolean[1];
        // onFail is empty, so a failed booking shows up only as the flag below staying false.
        ReserveApi.getInstance().createOrder(taken, new ReserveApi.ReserveCallback<ReserveOrder>() {
            @Override
            public void onSuccess(ReserveOrder order) {
                done[0] = true;
            }

            @Override
            public void onFail(Throwable t) {
            }
        });
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        // The booking has completed before the screen opens, so the slot counts it loads already
        // include it.
        open();
        assertEquals("精致洗剪吹", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // Without a chosen day, the slot title names tomorrow.
        assertEquals("选择时段（" + ReserveTests.tomorrow() + "）", ((TextView) activity.findViewById(R.id.reserve_time_title)).getText().toString());
        assertEquals("09:00-10:00 可预约", slotState(0));
        // The slot whose only place was booked above shows zero places left instead of the free
        // text.
        assertEquals("10:00-11:00 仅剩0个名额", slotState(1));
        // A slot that runs past midnight is labelled with the next-day marker before its end time.
        assertEquals("22:00-次日01:00 可预约", slotState(2));

        // nothing chosen: a hint
        activity.findViewById(R.id.reserve).performClick();
        // With no slot chosen, tapping reserve starts nothing for result.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        GridView times = (GridView) activity.findViewById(R.id.reserve_times);
        times.performItemClick(times.getChildAt(1), 1, 1);
        // Tapping the full slot leaves its state unchanged, so it is not selected.
        assertEquals("10:00-11:00 仅剩0个名额", slotState(1));

        // the day after tomorrow, at the deposit: its 10:00 slot is free
        GridView dates = (GridView) activity.findViewById(R.id.reserve_dates);
        // Searches the date adapter for the entry whose string begins with the day two days ahead.
        int position = 0;
        while (!((String) dates.getAdapter().getItem(position)).startsWith(ReserveTests.day(2))) {
            position++;
        }
        View date = dates.getAdapter().getView(position, null, dates);
        // The date cell shows the deposit as ¥50.00, the amount that reaches the order below as
        // 5000, a factor of 100.
        assertEquals("¥50.00", ((TextView) date.findViewById(R.id.price)).getText().toString());
        dates.performItemClick(date, position, position);
        // Choosing another day reloads the slots; the wait ends once the 10:00 slot reads free, as
        // the earlier booking was for tomorrow.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return slotState(1).equals("10:00-11:00 可预约");
            }
        });
        // Laid out again so times.getChildAt(1) is a current child before it is clicked.
        ReserveTests.layOut(activity);
        times.performItemClick(times.getChildAt(1), 1, 1);
        // A free slot, once chosen, shows the in-progress state.
        assertEquals("10:00-11:00 预约中", slotState(1));

        activity.findViewById(R.id.reserve).performClick();
        // The booking screen is started for result, so its intent comes from
        // getNextStartedActivityForResult.
        Intent reserve = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DoReserveActivity.class.getName(), reserve.getComponent().getClassName());
        // The order travels as a Serializable extra carrying the item, the chosen slot's offset,
        // the day's deposit and the day.
        ReserveOrder order = (ReserveOrder) reserve.getSerializableExtra("order");
        assertEquals("ri1", order.getItemId());
        assertEquals(36000, order.getStartOffset());
        assertEquals(5000, order.getPayMoney());
        assertEquals(ReserveTests.day(2), order.getReserveDate());
    }

    @Test
    public void storesAreListedWithTheirPhones() throws Exception {
        open();
        GridView stores = (GridView) activity.findViewById(R.id.reserve_stores);
        // A freshly built cell for the first store: its name gets a 1-based index prefix, and
        // several phones show as the first number plus the count.
        View first = stores.getAdapter().getView(0, null, stores);
        assertEquals("1.中关村店", ((TextView) first.findViewById(R.id.item_store_name)).getText().toString());
        assertEquals("010-62000001 等2个电话", ((TextView) first.findViewById(R.id.item_store_tel)).getText().toString());
        assertEquals("地址：海淀区中关村大街1号", ((TextView) first.findViewById(R.id.item_store_address)).getText().toString());
        View second = stores.getAdapter().getView(1, null, stores);
        // The second store has no phone and shows the placeholder text instead.
        assertEquals("暂无电话", ((TextView) second.findViewById(R.id.item_store_tel)).getText().toString());
    }

    @Test
    public void aSignedInUserFetchesAVoucher() throws Exception {
        // Signed in before open(), so the screen is created with a signed-in user.
        ReserveTests.signIn(AppContext.getInstance(), "u7", "t7");
        open();
        RecyclerView vouchers = (RecyclerView) activity.findViewById(R.id.reserve_vouchers);
        // Rows are read as laid-out children; open() has already laid the activity out.
        final View row = vouchers.getChildAt(0);
        final TextView button = (TextView) row.findViewById(R.id.voucher_btn);
        assertEquals("¥10", ((TextView) row.findViewById(R.id.voucher_value)).getText().toString());
        assertEquals("满50元可用", ((TextView) row.findViewById(R.id.voucher_status)).getText().toString());
        assertEquals("店铺券", ((TextView) row.findViewById(R.id.voucher_label)).getText().toString());
        // The first voucher is an amount off with a minimum spend, the second a discount rate.
        assertEquals("8.5折", ((TextView) vouchers.getChildAt(1).findViewById(R.id.voucher_value)).getText().toString());
        assertEquals("点击领取", button.getText().toString());

        button.performClick();
        // The fetch goes through the server; the wait ends when the button is disabled, after
        // which its text reads fetched.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !button.isEnabled();
            }
        });
        assertEquals("已领取", button.getText().toString());

        // the server keeps it: the voucher shows as fetched when the screen opens again
        open();
        // The second open() built a new activity, so the fetched state seen here comes from the
        // server's record, not from the old views.
        vouchers = (RecyclerView) activity.findViewById(R.id.reserve_vouchers);
        TextView again = (TextView) vouchers.getChildAt(0).findViewById(R.id.voucher_btn);
        assertEquals("已领取", again.getText().toString());
        assertFalse(again.isEnabled());
    }

    @Test
    public void theReviewPreviewOpensAllReviews() throws Exception {
        open();
        // the second tab page
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.reserve_pager)).setCurrentItem(1, false);
        // setCurrentItem with smoothScroll false switches pages at once; the layout afterwards
        // gives the review page its children.
        ReserveTests.layOut(activity);
        RecyclerView comments = (RecyclerView) activity.findViewById(R.id.reserve_comments);
        // header, the two newest reviews, footer
        assertEquals(4, comments.getAdapter().getItemCount());
        // The header shows the total review count, 12, though only two reviews are previewed.
        assertEquals("用户评价（12）", ((TextView) comments.getChildAt(0).findViewById(R.id.review_title)).getText().toString());
        View newest = comments.getChildAt(1);
        // an anonymous reviewer's name is masked
        assertEquals("王***锤", ((TextView) newest.findViewById(R.id.username)).getText().toString());
        // The newest preview row is the twelfth review, so the preview lists newest first.
        assertTrue(((TextView) newest.findViewById(R.id.content)).getText().toString().startsWith("第12条评价"));
        // The footer is at adapter position 3; scrolling there and laying out gives it a view
        // holder, since findViewHolderForAdapterPosition returns null for a position with no
        // attached view.
        comments.scrollToPosition(3);
        ReserveTests.layOut(activity);
        comments.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.review_more).performClick();
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("ri1", all.getStringExtra("id"));
    }
}
