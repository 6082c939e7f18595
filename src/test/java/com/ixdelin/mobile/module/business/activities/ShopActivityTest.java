package com.ixdelin.mobile.module.business.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdelin.mobile.Backend;
import com.ixdelin.mobile.module.business.BusinessResources;
import com.ixdelin.mobile.module.business.CatalogServer;
import com.ixdelin.mobile.module.support.R;
import com.ixdelin.mobile.module.support.activities.ChatActivity;
import com.ixdelin.mobile.module.support.activities.CustomerServiceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** The shop and product screens the index page opens, loading by id from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Callable<Boolean> textIn(final TextView view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getText().length() > 0;
            }
        };
    }

    @Test
    public void shopLoadsByItsId() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("id", "s2");
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        TextView name = (TextView) shop.findViewById(BusinessResources.id.shop_name);
        Backend.await(textIn(name));
        assertEquals("老街面馆", name.getText().toString());
        assertEquals("0_东城区_王府井大街 12 号", ((TextView) shop.findViewById(BusinessResources.id.shop_address)).getText().toString());
    }

    @Test
    public void shopCategoriesShowEightToAPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("id", "s1");
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) shop.findViewById(BusinessResources.id.shop_category_pager);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(2, pager.getAdapter().getCount());
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        GridView first = (GridView) pager.getChildAt(0);
        GridView second = (GridView) pager.getChildAt(1);
        assertEquals(8, first.getAdapter().getCount());
        assertEquals(1, second.getAdapter().getCount());
        View last = second.getAdapter().getView(0, null, second);
        assertEquals("榴莲", ((TextView) last.findViewById(BusinessResources.id.title)).getText().toString());
    }

    /** The shop's customer service: the hotline, then the agents; an agent opens the chat. */
    @Test
    public void customerServiceOpensFromTheShopAndAnAgentOpensTheChat() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("id", "s1");
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        shadowOf(shop).clickMenuItem(BusinessResources.id.menu_customer_service);
        CustomerServiceActivity services = Robolectric.buildActivity(CustomerServiceActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        final RecyclerView list = (RecyclerView) ((ViewGroup) services.findViewById(android.R.id.content)).getChildAt(0);
        Backend.await(() -> list.getAdapter() != null);
        CatalogServer.layout(list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("400-800-1234", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.commu_tel)).getText().toString());
        View agent = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("【离线】售后", ((TextView) agent.findViewById(R.id.commu_message)).getText().toString());

        agent.performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(services).getNextStartedActivity()).setup().get();
        assertEquals("小刚", chat.getTitle().toString());
        assertEquals("客服已下班，稍后回复", ((TextView) chat.findViewById(R.id.chat_notice)).getText().toString());
        assertEquals(3, ((GridView) chat.findViewById(R.id.chat_actions)).getAdapter().getCount());
    }

    @Test
    public void productLoadsByItsIdWithItsShop() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("id", "103");
        ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        TextView title = (TextView) product.findViewById(BusinessResources.id.product_title);
        Backend.await(textIn(title));
        assertEquals("儿童绘本套装", title.getText().toString());
        assertEquals("¥128.00", ((TextView) product.findViewById(BusinessResources.id.product_price)).getText().toString());
        assertEquals("城西书店", ((TextView) product.findViewById(BusinessResources.id.mall_title)).getText().toString());
    }

    @Test
    public void unknownShopShowsTheServersError() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class).putExtra("id", "nope");
        Robolectric.buildActivity(ShopActivity.class, intent).setup();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\"errorCode\":404"));
    }
}
