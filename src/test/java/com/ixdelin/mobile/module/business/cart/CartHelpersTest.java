/*
 * Covers small static helpers used around the cart: the mall and shop search histories kept in
 * shared preferences, the product panic and category helpers, a text style helper and the map
 * marker bitmap factory. Everything runs against the Robolectric application, so a history written
 * early in a test is still there when it is read later in the same test. The later helper moves
 * the main looper's clock forward between saves, so consecutive keywords are not saved at the same
 * moment. The ordering assertions depend on that.
 */
package com.ixdelin.mobile.module.business.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.CartFixtures;
import com.ixdelin.mobile.module.common.models.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/** Search histories, product helpers, the text style helper and the map marker. */
@RunWith(RobolectricTestRunner.class)
public class CartHelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * 5 ms of simulated time on the paused main looper; no real time passes.
     */
    private void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
    }

    @Test
    public void mallHistoryKeepsTheNewestTenAndTheLayout() {
        // Twelve saves, two more than the history keeps.
        for (int i = 1; i <= 12; i++) {
            MallSearchHistory.saveKeyword(app, "苹果" + i);
            later();
        }
        // Saving a keyword that is already stored moves it to the front instead of adding a
        // duplicate. That is why 苹果1 and 苹果2 are the two dropped.
        MallSearchHistory.saveKeyword(app, "苹果3");  // searched again: newest

        assertEquals(Arrays.asList("苹果3", "苹果12", "苹果11", "苹果10", "苹果9", "苹果8", "苹果7", "苹果6", "苹果5", "苹果4"),
                MallSearchHistory.getHistory(app));
        // The preferences file itself holds ten entries, so the trimming happens in storage and
        // not only in the returned list.
        assertEquals(10, app.getSharedPreferences("searchHistoryMall", Context.MODE_PRIVATE).getAll().size());

        MallSearchHistory.setLayout(app, 2);
        assertEquals(2, MallSearchHistory.getLayout(app));
        MallSearchHistory.clearHistory(app);
        assertTrue(MallSearchHistory.getHistory(app).isEmpty());
    }

    @Test
    public void shopHistoryListsNewestFirstAndClears() {
        ShopSearchHistory.saveKeyword(app, "鲜果");
        later();
        ShopSearchHistory.saveKeyword(app, "服饰");
        assertEquals(Arrays.asList("服饰", "鲜果"), ShopSearchHistory.getHistory(app));
        ShopSearchHistory.clearHistory(app);
        assertTrue(ShopSearchHistory.getHistory(app).isEmpty());
    }

    @Test
    public void panicHelpersAndCategoryNames() throws Exception {
        // In the fixtures 204 is the running panic product, and 201 is a plain product in the 蔬菜
        // category.
        Product panic = CartFixtures.product("204");
        Product plain = CartFixtures.product("201");
        assertTrue(ProductHelper.isPanicAvailable(panic));
        assertTrue(ProductHelper.isPanicRunning(panic));
        assertFalse(ProductHelper.isPanicAvailable(plain));
        assertEquals(Arrays.asList("蔬菜"), ProductHelper.getCategoryNames(plain.getCategories()));
        // A null category list gives null, not an empty list.
        assertNull(ProductHelper.getCategoryNames(null));
    }

    @Test
    public void textStyleSetsBackgroundAndHintColour() {
        TextView view = new TextView(app);
        view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow, 0, 0, 0);
        // The first colour resource becomes the default hint colour, and the second a flat
        // ColorDrawable background.
        TextStyleHelper.applyStyle(view, R.color.red, R.color.bg_main);

        assertEquals(app.getResources().getColor(R.color.red), view.getHintTextColors().getDefaultColor());
        assertEquals(app.getResources().getColor(R.color.bg_main), ((ColorDrawable) view.getBackground()).getColor());
    }

    @Test
    public void markerIsTheEmptyPinWithTheAvatarOnIt() {
        // A 100×100 avatar whose size need not match the pin. The marker must still come out at
        // exactly the pin's width and height, as a mutable bitmap.
        Bitmap avatar = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Bitmap pin = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_map_empty);
        Bitmap marker = MarkerBitmapFactory.createMarker(app, avatar);

        assertEquals(pin.getWidth(), marker.getWidth());
        assertEquals(pin.getHeight(), marker.getHeight());
        assertTrue(marker.isMutable());
    }
}
