package com.ixdelin.mobile.module.business.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.business.BusinessResources;
import com.ixdelin.mobile.module.business.OrderTestSupport;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.models.Voucher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Claiming vouchers from a product's detail (VoucherAdapter2); the shop's list is tested through ShopActivity. */
@RunWith(RobolectricTestRunner.class)
public class VoucherClaimTest {

    private BackendServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OrderTestSupport.signIn(activity.getApplicationContext(), "u1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<Voucher> shopVouchers(String mallId) throws Exception {
        final Object[] result = new Object[1];
        BusinessApi.getInstance().getShopVouchers(mallId, new BusinessApi.ApiCallback<List<Voucher>>() {
            @Override
            public void onSuccess(List<Voucher> vouchers) {
                result[0] = vouchers;
            }

            @Override
            public void onFail(Throwable t) {
                result[0] = t;
            }
        });
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        @SuppressWarnings("unchecked")
        List<Voucher> vouchers = (List<Voucher>) result[0];
        return vouchers;
    }

    private RecyclerView recycler() {
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        return recycler;
    }

    private static View bind(RecyclerView.Adapter adapter, RecyclerView parent, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private boolean claimed(String voucherId) {
        JsonArray claims = server.data.getAsJsonObject("memberVouchers").getAsJsonArray("u1");
        for (JsonElement claim : claims) {
            if (claim.getAsString().equals(voucherId)) {
                return true;
            }
        }
        return false;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void productDetailVoucherShowsItsRangeAndIsClaimedFromItsButton() throws Exception {
        final List<Voucher> vouchers = shopVouchers("s1");
        assertEquals(2, vouchers.size());
        assertTrue(vouchers.get(0).isGet());
        RecyclerView parent = recycler();
        VoucherAdapter2 adapter = new VoucherAdapter2(vouchers);
        View fetched = bind(adapter, parent, 0);
        assertEquals("已领取", text(fetched, BusinessResources.id.voucher_btn));
        assertFalse(fetched.findViewById(BusinessResources.id.voucher_btn).isEnabled());
        assertEquals("满 30 元可用", text(fetched, BusinessResources.id.voucher_status));
        assertEquals("店铺券", text(fetched, BusinessResources.id.voucher_label));

        server.data.getAsJsonObject("memberVouchers").getAsJsonArray("u1").remove(1);
        vouchers.get(1).setGet(false);
        View row = bind(adapter, parent, 1);
        assertEquals("部分商品可用", text(row, BusinessResources.id.voucher_desc));
        row.findViewById(BusinessResources.id.voucher_btn).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vouchers.get(1).isGet();
            }
        });
        assertTrue(claimed("v2"));
    }
}
