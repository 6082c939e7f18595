package com.ixdelin.mobile.module.reverse.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.adapter2.ReserveStatusText;
import com.ixdelin.mobile.module.reverse.api.ReserveApi;
import com.ixdelin.mobile.module.reverse.model.ReserveCategory;
import com.ixdelin.mobile.module.reverse.model.ReserveSortBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The reservation lists' parts: filters, chips, date prices, voucher pick, tabs and the policy line. */
@RunWith(RobolectricTestRunner.class)
public class ReserveListPartsTest {

    private BaseActivity activity;
    private final int[] selected = {-1};

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private RecyclerView show(RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        layOut(list);
        return list;
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    private ItemClickListener recorder() {
        return new ItemClickListener() {
            @Override
            public void onItemSelected(int position, int type) {
                selected[0] = position;
            }
        };
    }

    private List<ReserveCategory> categories() {
        return new Gson().fromJson("[{\"id\":\"a\",\"name\":\"美发\"},{\"id\":\"b\",\"name\":\"美甲\"},{\"id\":\"c\",\"name\":\"保洁\"}]",
                new TypeToken<List<ReserveCategory>>() { }.getType());
    }

    private static int color(View row, int textId) {
        return ((TextView) row.findViewById(textId)).getCurrentTextColor();
    }

    @Test
    public void theCategoryFilterMovesItsCheckOnTap() {
        CategoryFilterAdapter adapter = new CategoryFilterAdapter(activity, categories(), 0);
        adapter.setOnItemClickListener(recorder());
        RecyclerView list = show(adapter);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_selected).getVisibility());
        list.getChildAt(2).performClick();
        assertEquals(2, selected[0]);
        layOut(list);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_selected).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.iv_selected).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.text_color_high_light), color(list.getChildAt(2), R.id.tv_name));
    }

    @Test
    public void theSortFilterReportsTheTappedOrder() {
        List<ReserveSortBean> sorts = Arrays.asList(new ReserveSortBean("默认"), new ReserveSortBean("价格"), new ReserveSortBean("销量"));
        SortFilterAdapter adapter = new SortFilterAdapter(activity, sorts, 1);
        adapter.setOnItemClickListener(recorder());
        RecyclerView list = show(adapter);
        assertEquals("价格", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_selected).getVisibility());
        list.getChildAt(0).performClick();
        assertEquals(0, selected[0]);
    }

    @Test
    public void theCategoryChipsHighlightTheSelectedOneAndReportTaps() {
        ReserveCategoryAdapter adapter = new ReserveCategoryAdapter(categories(), 1);
        adapter.setOnItemClickListener(recorder());
        RecyclerView list = show(adapter);
        assertEquals(activity.getResources().getColor(R.color.secondary_navigation_bar_fc), color(list.getChildAt(1), R.id.tv_text));
        assertEquals(activity.getResources().getColor(R.color.text_color_black), color(list.getChildAt(0), R.id.tv_text));
        list.getChildAt(2).performClick();
        assertEquals(2, selected[0]);
    }

    @Test
    public void datePricesShowBookableAndDisabledDays() {
        ListView list = new ListView(activity);
        DateAdapter adapter = new DateAdapter(activity, new String[]{"2027-01-05$12500", "2027-01-06"});
        View bookable = adapter.getView(0, null, list);
        assertEquals("2027-01-05", ((TextView) bookable.findViewById(R.id.date)).getText().toString());
        assertEquals("¥125.00", ((TextView) bookable.findViewById(R.id.price)).getText().toString());
        View disabled = adapter.getView(1, null, list);
        assertEquals("2027-01-06（不可预约）", ((TextView) disabled.findViewById(R.id.date)).getText().toString());
        assertEquals("¥0.00", ((TextView) disabled.findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void onlyOneMemberVoucherIsPicked() {
        ReserveApi.getInstance().setMallId(null);
        List<MemberVoucher> vouchers = new Gson().fromJson("["
                + "{\"voucherName\":\"满减券\",\"voucherType\":0,\"voucherFaceValue\":1000,\"status\":2,\"manJian\":true,\"manJianMoney\":5000,\"voucherUseType\":1},"
                + "{\"voucherName\":\"折扣券\",\"voucherType\":1,\"discountStr\":\"9\",\"status\":2,\"voucherUseType\":2},"
                + "{\"voucherName\":\"旧券\",\"voucherType\":0,\"voucherFaceValue\":500,\"status\":3,\"voucherUseType\":2}]",
                new TypeToken<List<MemberVoucher>>() { }.getType());
        RecyclerView list = show(new MemberVoucherAdapter(activity, vouchers));
        assertEquals("¥10", ((TextView) list.getChildAt(0).findViewById(R.id.voucher_value)).getText().toString());
        assertEquals("满50元可用", ((TextView) list.getChildAt(0).findViewById(R.id.voucher_status)).getText().toString());
        assertEquals("9折", ((TextView) list.getChildAt(1).findViewById(R.id.voucher_value)).getText().toString());
        assertEquals("已过期", ((TextView) list.getChildAt(2).findViewById(R.id.voucher_status)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.voucher_label).getVisibility());

        ((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        assertTrue(vouchers.get(0).isChecked());
        ((CheckBox) list.getChildAt(1).findViewById(R.id.checkbox)).setChecked(true);
        assertFalse(vouchers.get(0).isChecked());
        assertTrue(vouchers.get(1).isChecked());
    }

    @Test
    public void theTabPagerHoldsItsFragmentsAndTitles() {
        ReservePagerAdapter adapter = new ReservePagerAdapter(activity.getSupportFragmentManager());
        Fragment items = new Fragment();
        Fragment stores = new Fragment();
        adapter.addFragment(items, "项目");
        adapter.addFragment(stores, "门店");
        android.support.v4.view.ViewPager pager = new android.support.v4.view.ViewPager(activity);
        pager.setId(View.generateViewId());
        FrameLayout root = new FrameLayout(activity);
        root.addView(pager);
        activity.setContentView(root);
        pager.setAdapter(adapter);
        layOut(pager);
        assertTrue(items.isAdded());
        assertEquals("门店", adapter.getPageTitle(1));
        pager.setCurrentItem(1);
        layOut(pager);
        assertTrue(stores.isAdded());
    }

    @Test
    public void thePolicyLineNamesTheCancelWindow() {
        assertEquals("预约后不可取消", ReserveStatusText.getStatusText(activity, 0, 0, 0, 0));
        assertEquals("预约时间前2天可取消", ReserveStatusText.getStatusText(activity, 2, 2880, 0, 0));
        assertEquals("预约时间前3小时可取消", ReserveStatusText.getStatusText(activity, 2, 180, 0, 0));
        assertEquals("预约时间前45分钟可取消", ReserveStatusText.getStatusText(activity, 2, 45, 0, 0));
        assertEquals("", ReserveStatusText.getStatusText(activity, 5, 45, 0, 0));
    }
}
