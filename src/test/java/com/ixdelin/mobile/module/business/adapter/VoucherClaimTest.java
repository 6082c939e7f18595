package com.ixdelin.mobile.module.business.adapter;

import static org.junit.Assert.assertEquals;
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
import okhttp3.ResponseBody;

/** Claiming vouchers from a shop's list (VoucherAdapter); a product's detail: ProductDetailActivityTest. */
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
    public void shopVoucherIsClaimedOnceAndASecondClaimIsRefused() throws Exception {
        final List<Voucher> vouchers = shopVouchers("s2");
        RecyclerView parent = recycler();
        final VoucherAdapter adapter = new VoucherAdapter(vouchers);
        View row = bind(adapter, parent, 0);
        assertEquals("¥2", text(row, BusinessResources.id.voucher_value));
        assertEquals("点击领取", text(row, BusinessResources.id.voucher_btn));
        row.performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vouchers.get(0).isGet();
            }
        });
        assertTrue(claimed("v4"));
        assertEquals("已领取", text(bind(adapter, parent, 0), BusinessResources.id.voucher_btn));

        final Throwable[] refused = new Throwable[1];
        BusinessApi.getInstance().receiveVoucher("v4", new BusinessApi.ApiCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body) {
            }

            @Override
            public void onFail(Throwable t) {
                refused[0] = t;
            }
        });
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refused[0] != null;
            }
        });
        assertTrue(refused[0].getMessage().contains("\"errorCode\":42101"));
    }
}
