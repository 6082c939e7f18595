package com.ixdelin.mobile.module.business.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixdelin.mobile.module.business.BusinessResources;
import com.ixdelin.mobile.module.business.CatalogServer;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.MaxResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShopListAdapterTest {

    @Rule
    public final CatalogServer server = new CatalogServer();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private List<BusinessShop> search(String keyword) throws Exception {
        return CatalogServer.fetch((CatalogServer.Request<MaxResponse<BusinessShop>>) callback ->
                BusinessApi.getInstance().searchShops(keyword, callback)).getResults();
    }

    @Test
    public void shopRowsShowVouchersDeliveryOrAddressAndATapOpensTheShop() throws Exception {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new ShopListAdapter(search(""), activity));
        activity.setContentView(list);
        CatalogServer.layout(list);

        assertEquals(4, list.getAdapter().getItemCount());
        View voucherShop = list.getChildAt(1);
        assertEquals("鲜果坊", CatalogServer.text(voucherShop.findViewById(BusinessResources.id.title)));
        assertEquals("5元券,10元券", CatalogServer.text(voucherShop.findViewById(BusinessResources.id.tv_voucher_info)));
        assertEquals("满30减3", CatalogServer.text(voucherShop.findViewById(BusinessResources.id.tv_sale_info)));
        assertEquals("起送¥20.00", CatalogServer.text(voucherShop.findViewById(BusinessResources.id.tv_delivery_start)));
        assertEquals(View.GONE, voucherShop.findViewById(BusinessResources.id.waimai_shop_close).getVisibility());

        // no start or delivery money: the address instead; openUp 1 shows the closed label
        View closedShop = list.getChildAt(2);
        assertEquals(View.VISIBLE, closedShop.findViewById(BusinessResources.id.ll_address).getVisibility());
        assertEquals("解放路8号", CatalogServer.text(closedShop.findViewById(BusinessResources.id.tv_address)));
        assertEquals(View.VISIBLE, closedShop.findViewById(BusinessResources.id.waimai_shop_close).getVisibility());

        closedShop.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("shop-b", started.getStringExtra("id"));
    }

    @Test
    public void aSearchWithNoShopShowsNoRowsNotEvenTheHeader() throws Exception {
        ShopListAdapter adapter = new ShopListAdapter(search("不存在的店"), activity);
        assertEquals(0, adapter.getItemCount());
    }
}
