/*
 * Drives ProductDetailActivity under Robolectric against the CatalogServer rule's seeded
 * catalogue, opening a product by its id through open() and then tapping views to check the cart,
 * started intents, toasts and dialogs. open() builds and shows the activity and waits until the
 * voucher and review lists have adapters. It sets the controller and detail fields, so list(),
 * sheet() and every test step must come after it. setUp resets shared singletons before each test
 * so the cart counts asserted here start from a known state. sheet() taps add-to-cart again on
 * each call and hands back the newest dialog, which the purchase test uses three times.
 */
package com.ixdelin.mobile.module.business.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.CartFixtures;
import com.ixdelin.mobile.module.business.CatalogServer;
import com.ixdelin.mobile.module.business.OrderTestSupport;
import com.ixdelin.mobile.module.business.cart.CartStorage;
import com.ixdelin.mobile.module.business.models.ProductData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** A product's detail (ProductDetailActivity) and the parts it hosts, against the seeded catalogue. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

    /**
     * A new server for each test, so the product ids 501 and 502 always resolve against the same
     * seeded data.
     */
    @Rule
    public final CatalogServer server = new CatalogServer();

    /**
     * Kept so a test can later run lifecycle steps such as pause, stop and restart on the same
     * activity, as the voucher test does.
     */
    private ActivityController<ProductDetailActivity> controller;
    private ProductDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        // Resets singletons shared across tests so the cart starts without items carried over from
        // earlier tests.
        CartFixtures.resetSingletons();
    }

    /** Opens the detail and waits for the product, its shop's vouchers and its reviews. */
    private void open(String id) throws Exception {
        // The activity reads the product id as a String extra under "id".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("id", id);
        // setup() takes the activity through its start-up lifecycle; the controller is kept for
        // later lifecycle calls.
        controller = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().visible();
        detail = controller.get();
        // The wait ends on the adapters alone, so a test that reads rows still lays the list out
        // again through list().
        CatalogServer.await(() -> list(R.id.product_vouchers).getAdapter() != null
                && list(R.id.product_comments).getAdapter() != null);
    }

    /**
     * Looks the list up and forces a layout on every call, because a RecyclerView only has child
     * views once it has been laid out.
     */
    private RecyclerView list(int id) {
        RecyclerView list = (RecyclerView) detail.findViewById(id);
        CatalogServer.layout(list);
        return list;
    }

    /**
     * Each call taps add-to-cart again, so a second call works on the dialog opened by that tap,
     * not on an earlier one.
     */
    private Dialog sheet() {
        detail.findViewById(R.id.add_to_cart).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void twoVariantsGoToTheCartOneOverItsStockIsRefusedAndOneIsBoughtNow() throws Exception {
        // In product 502's sheet the first variant is preselected, and the flow layout's second
        // child is a variant with one unit in stock.
        open("502");
        sheet().findViewById(R.id.dialog_add_btn).performClick();  // 6 个装, the first
        Dialog sheet = sheet();
        ((ViewGroup) sheet.findViewById(R.id.flow_layout)).getChildAt(1).performClick();  // 12 个装: one left
        // The sheet's price follows the chosen variant: ¥158.00 here matches the stored price
        // 15800 asserted below, so prices are kept in hundredths of a yuan.
        assertEquals("¥158.00", CatalogServer.text(sheet.findViewById(R.id.dialog_product_price)));
        // add_btn raises the quantity; with one unit left, going from 1 to 2 exceeds the stock, so
        // a toast appears instead.
        sheet.findViewById(R.id.add_btn).performClick();
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        // The refused increase left the count at 1, so the confirmed add stores one unit of the
        // second variant.
        sheet.findViewById(R.id.dialog_add_btn).performClick();

        List<ProductData> cart = CartStorage.getInstance(detail).getItems();
        // Each variant is its own cart line, kept in the order the lines were added: the first
        // variant at 0, the second at 1.
        assertEquals(2, cart.size());
        assertEquals("规格:6 个装", cart.get(0).getAttrContent());
        assertEquals(15800, cart.get(1).getPrice());
        assertEquals(1, cart.get(1).getCount());
        assertEquals("盒", cart.get(1).getUnit());
        // The action bar subtitle counts the cart's lines (2 here) and updates without the
        // activity being reopened.
        assertEquals("购物车 2 件", detail.getSupportActionBar().getSubtitle().toString());

        // Signs in as u1 before the buy-now tap, after which the buy button starts
        // OrderConfirmActivity.
        OrderTestSupport.signIn(detail, "u1");
        sheet().findViewById(R.id.dialog_buy_btn).performClick();
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), buy.getComponent().getClassName());
        // The bought line travels as a Serializable ProductData under this key and carries both
        // the product id and its shop id s1.
        ProductData line = (ProductData) buy.getSerializableExtra("intent_key_product_data");
        assertEquals("502", line.getId());
        assertEquals("s1", line.getMallId());
    }

    @Test
    public void theActionBarSharesTheProductOnce() throws Exception {
        open("501");
        // a second tap while the first is being shared is dropped
        shadowOf(detail).clickMenuItem(R.id.menu_share);
        shadowOf(detail).clickMenuItem(R.id.menu_share);
        // The chooser is started asynchronously, so the test polls for it rather than reading it
        // right after the taps.
        CatalogServer.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the product title, a newline, then a share link built from the
        // server's host and the product id.
        assertEquals("红富士苹果 5斤\nhttp://localhost:8089/share/ixdelin/product/501", send.getStringExtra(Intent.EXTRA_TEXT));
        // Advancing the main looper by a second lets any delayed second share run; none may start,
        // since the second tap was dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /**
     * The page indicator draws its text instead of holding it in a TextView, so the test renders
     * it onto a small bitmap and reads the first text the shadow canvas recorded.
     */
    private static String drawn(View indicator) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 24, Bitmap.Config.ARGB_8888));
        indicator.draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).text.toString();
    }

    @Test
    public void picturesAreCountedAndTheServiceTermsOpenInASheet() throws Exception {
        open("502");
        View indicator = detail.findViewById(R.id.image_indicator);
        // With three pictures the indicator reads position plus one over the count, so page index
        // 2 shows 3/3.
        assertEquals("1/3", drawn(indicator));
        ((ViewPager) detail.findViewById(R.id.product_images)).setCurrentItem(2);
        assertEquals("3/3", drawn(indicator));

        View terms = detail.findViewById(R.id.product_terms);
        assertEquals("正品保障 · 坏果包赔", CatalogServer.text(terms));
        // The terms open a dialog whose content view's first child is a RecyclerView with one row
        // per term.
        terms.performClick();
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        RecyclerView rows = (RecyclerView) content.getChildAt(0);
        CatalogServer.layout(rows);
        assertEquals(2, rows.getChildCount());
        // The second row's subtitle holds the detail text of the second term.
        assertEquals("签收 48 小时内坏果拍照包赔", CatalogServer.text(rows.getChildAt(1).findViewById(R.id.subtitle)));
    }

    @Test
    public void reviewPreviewShowsTheFirstReviewsAndOpensThemAll() throws Exception {
        open("501");
        RecyclerView reviews = list(R.id.product_comments);
        // The header counts 7 reviews, yet the preview lays out only four rows, and row 3 carries
        // the more button.
        assertEquals(4, reviews.getChildCount());
        assertEquals("商品评价(7)", CatalogServer.text(reviews.getChildAt(0).findViewById(R.id.review_title)));
        assertEquals("包装不错", CatalogServer.text(reviews.getChildAt(1).findViewById(R.id.content)));
        // Both the header tap and the more button start ReviewActivity, so the loop takes the two
        // started intents in order and checks the target and product id of each.
        reviews.getChildAt(0).performClick();
        reviews.getChildAt(3).findViewById(R.id.review_more).performClick();
        for (int i = 0; i < 2; i++) {
            Intent all = shadowOf(detail).getNextStartedActivity();
            assertEquals(ReviewActivity.class.getName(), all.getComponent().getClassName());
            assertEquals("501", all.getStringExtra("id"));
        }
    }

    @Test
    public void backFromTheLogInTheVouchersShowAsTheUserHoldsThemAndAStaleClaimIsRefused() throws Exception {
        open("502");
        View voucher = list(R.id.product_vouchers).getChildAt(0);
        // Before sign-in the first voucher shows its spending threshold.
        assertEquals("满 30 元可用", CatalogServer.text(voucher.findViewById(R.id.voucher_status)));
        // With no user signed in, a claim starts the log-in screen by its deep-link URI instead of
        // claiming.
        voucher.findViewById(R.id.voucher_btn).performClick();
        assertEquals("ixdelin://module.account.login", shadowOf(detail).getNextStartedActivity().getDataString());

        // u1 holds both of the shop's vouchers: a claim from the old rows is refused
        OrderTestSupport.signIn(detail, "u1");
        // The rows were bound before sign-in, and the refusal toast arrives asynchronously, so the
        // test polls for it.
        voucher.findViewById(R.id.voucher_btn).performClick();
        CatalogServer.await(() -> "领取失败：该券已领取或已领完".equals(ShadowToast.getTextOfLatestToast()));
        // Running the lifecycle from pause back through resume is what brings the rows up to date
        // for u1; the update is asynchronous, hence the wait on row 1.
        controller.pause().stop().restart().start().resume();
        CatalogServer.await(() -> "已领取".equals(CatalogServer.text(list(R.id.product_vouchers).getChildAt(1)
                .findViewById(R.id.voucher_btn))));
        // Once row 1 reads 已领取, row 0 is checked directly, as u1 holds both vouchers.
        assertEquals("已领取", CatalogServer.text(list(R.id.product_vouchers).getChildAt(0).findViewById(R.id.voucher_btn)));
    }
}
