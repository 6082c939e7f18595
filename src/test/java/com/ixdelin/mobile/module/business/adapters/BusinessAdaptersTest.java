/*
 * Exercises two list adapters on a bare Robolectric activity: the shop adapter through the holder
 * calls a RecyclerView would make, and the order item adapter through the older getView path. Test
 * data is parsed from inline JSON with Gson, so the keys in the strings must match the model
 * fields Gson maps. Each click is checked by reading the next intent recorded by the activity's
 * shadow. That works because every row is built with this activity as its context.
 */
package com.ixdelin.mobile.module.business.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.OrderRemarkInputActivity;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.models.BusinessShop;
import com.ixdelin.mobile.module.common.models.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The shop list and order item list adapters in business/adapters. */
@RunWith(RobolectricTestRunner.class)
public class BusinessAdaptersTest {

    /**
     * Built fresh before each test, so intents recorded by one test are never read by another.
     */
    private Activity activity;
    private FrameLayout parent;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the parent for inflating rows; it is never attached to a window.
        parent = new FrameLayout(activity);
    }

    /**
     * The second shop has no logo or background, so binding position 1 covers a shop without
     * images.
     */
    private List<BusinessShop> shops() {
        return new Gson().fromJson("[{\"objectId\":\"s1\",\"name\":\"鲜果小铺\",\"score\":4.8,\"logo\":\"a.png\",\"background\":\"b.png\"},"
                + "{\"objectId\":\"s2\",\"name\":\"潮流服饰\",\"score\":4.2}]", new TypeToken<List<BusinessShop>>() { }.getType());
    }

    @Test
    public void bigShopRowsShowNameScoreAndOpenTheShop() {
        // Position 1 is bound, so the name and score asserted below are those of the second shop.
        BusinessShopAdapter adapter = new BusinessShopAdapter(false, shops());
        BusinessShopAdapter.ShopViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 1);

        assertEquals("潮流服饰", ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
        // The score 4.2 is shown as text with the 分 suffix, while the rating bar only has to land
        // within 0.5 of 4.0.
        assertEquals("4.2 分", ((TextView) holder.itemView.findViewById(R.id.score)).getText().toString());
        assertEquals(4.0f, ((RatingBar) holder.itemView.findViewById(R.id.rating)).getRating(), 0.5f);

        holder.itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), started.getComponent().getClassName());
        // The shop's objectId, not its name, travels as the id extra.
        assertEquals("s2", started.getStringExtra("id"));
    }

    @Test
    public void orderItemsShowTheLineAndTakeARemark() {
        List<Item> items = new Gson().fromJson("[{\"productId\":201,\"title\":\"番茄\",\"count\":3,\"price\":500,\"customAttrInfo\":\"产地:山东\"},"
                + "{\"productId\":202,\"title\":\"纯牛奶\",\"count\":1,\"price\":800}]", new TypeToken<List<Item>>() { }.getType());
        OrderProductAdapter adapter = new OrderProductAdapter(activity, items);
        // Remark entry is switched on before the row is first built, so the remark views are set
        // up on this row.
        adapter.enableRemark();
        View row = adapter.getView(0, null, parent);

        assertEquals("番茄", ((TextView) row.findViewById(R.id.item_order_product_title)).getText().toString());
        assertEquals("× 3", ((TextView) row.findViewById(R.id.item_order_product_no)).getText().toString());
        // Prices are in cents: 500 renders as ¥5.00, and the count 3 as "× 3" above.
        assertEquals("¥5.00", ((TextView) row.findViewById(R.id.item_order_product_price)).getText().toString());
        assertEquals("产地:山东", ((TextView) row.findViewById(R.id.item_order_product_attr)).getText().toString());

        row.findViewById(R.id.item_order_remark).performClick();
        // The remark screen is started for a result with request code 8 and receives the whole
        // item as a serializable extra.
        ShadowActivity.IntentForResult remark = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(8, remark.requestCode);
        assertEquals(OrderRemarkInputActivity.class.getName(), remark.intent.getComponent().getClassName());
        assertEquals("番茄", ((Item) remark.intent.getSerializableExtra("intent_key_product_item")).getTitle());

        adapter.updateRemark("少放糖");
        // Passing the old row back as convertView checks that a recycled row picks up the new
        // remark.
        row = adapter.getView(0, row, parent);
        assertEquals("备注：少放糖", ((TextView) row.findViewById(R.id.item_order_remark_txt)).getText().toString());

        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The int productId 201 arrives as the string extra "201".
        assertEquals("201", detail.getStringExtra("id"));
    }
}
