/*
 * Builds the home screen as one RecyclerView whose adapter reads six lists that the activity owns
 * and refills in place. onCreate wires the adapter, a two-span grid and the sort listener, and
 * starts location through withPermissions. It then issues the index request and the first shop
 * request together, without waiting for either. Each callback swaps the contents of its own lists
 * and calls notifyDataSetChanged, and a sort change from the adapter re-runs only the shop
 * request. The action bar sends the user to the other screens.
 */
package com.ixdelin.mobile;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.amap.api.maps2d.model.LatLng;
import com.ixdelin.mobile.module.account.activities.AccountActivity;
import com.ixdelin.mobile.module.business.activities.CartActivity;
import com.ixdelin.mobile.module.business.activities.OrderActivity;
import com.ixdelin.mobile.module.business.activities.SearchActivity;
import com.ixdelin.mobile.module.business.activities.ShopSearchActivity;
import com.ixdelin.mobile.module.business.adapter.BusinessIndexAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.BusinessIndex;
import com.ixdelin.mobile.module.business.models.BusinessShop;
import com.ixdelin.mobile.module.business.models.Quick;
import com.ixdelin.mobile.module.common.AppContext;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.activities.ModuleListActivity;
import com.ixdelin.mobile.module.common.analytics.AnalyticsEvents;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.reverse.activities.ReserveHomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the business index page. Banners, quick entries and products come from the
 * server's index; the shops are loaded apart, again each time the sort bar changes the order.
 */
public class MainActivity extends BaseActivity {

    /**
     * From API 33 on, the array is the first two LOCATION entries plus POST_NOTIFICATIONS, which
     * does not exist before 33. Below that it is LOCATION itself.
     */
    private static final String[] LAUNCH_PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[] {LOCATION[0], LOCATION[1], Manifest.permission.POST_NOTIFICATIONS} : LOCATION;
    /**
     * These lists are handed to the adapter once in onCreate and are final. Responses must refill
     * them in place through replace, because a new list object would never reach the adapter.
     */
    private final List<BusinessShop> shops = new ArrayList<>();
    private final List<Product> products = new ArrayList<>();
    private final List<NewBanner> headBanners = new ArrayList<>();
    private final List<NewBanner> middleBanners = new ArrayList<>();
    private final ArrayList<Quick> quicks = new ArrayList<>();
    private BusinessIndexAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The adapter is created before any data arrives, so it first shows empty lists.
        adapter = new BusinessIndexAdapter(this, shops, products, headBanners, middleBanners, quicks);
        adapter.setSortListener(new BusinessIndexAdapter.SortListener() {
            @Override
            public void onSortChanged(int sortType, String sortOrder) {
                // A sort change re-requests only the shops. Banners, quick entries and products
                // stay as they were loaded.
                loadShops(sortType, sortOrder);
            }
        });
        // Two-column product cards take one cell each; every other row takes the full width.
        final boolean twoColumns = getResources().getInteger(R.integer.business_product_main_layout) != 1
                && getResources().getInteger(R.integer.business_product_main_layout) != 3;
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only view type 2 can take a single cell, and only when twoColumns holds. A
                // layout value of 2 puts two product cards in a row; a value of 1 or 3 makes every
                // item span both columns.
                return twoColumns && adapter.getItemViewType(position) == 2 ? 1 : 2;
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The index sorts shops by the user's place: locating needs the user's leave, as do push
        // notices from Android 13 on.
        withPermissions(LAUNCH_PERMISSIONS, new Runnable() {
            @Override
            public void run() {
                // Location starts only through withPermissions, while both loads below are issued
                // at once without waiting for it. The first shop request therefore uses whatever
                // place AppContext holds at that moment.
                AppContext.getInstance().startLocation();
            }
        });
        loadIndex();
        // The sort bar starts on distance, ascending.
        loadShops(10, "asc,priorOrder");
        AnalyticsEvents.logHomePageView(this);
    }

    @Override
    protected void onDestroy() {
        // The adapter's timers are cancelled before the activity is torn down, so none keep
        // running for a destroyed screen.
        adapter.cancelTimers();
        super.onDestroy();
    }

    /**
     * The action bar opens the cart, the orders, the account page, product and shop search, the
     * reservations and the modules.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item opens its screen and returns true to mark the item handled. Any other id
        // falls through to the superclass.
        if (item.getItemId() == R.id.menu_cart) {
            startActivity(new Intent(this, CartActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_orders) {
            startActivity(new Intent(this, OrderActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_account) {
            startActivity(new Intent(this, AccountActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_shop_search) {
            startActivity(new Intent(this, ShopSearchActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_reserve) {
            startActivity(new Intent(this, ReserveHomeActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_modules) {
            startActivity(new Intent(this, ModuleListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadIndex() {
        BusinessApi.getInstance().getIndex(new BusinessApi.ApiCallback<BusinessIndex>() {
            @Override
            public void onSuccess(BusinessIndex index) {
                // Each list is emptied and refilled from the index, so a null part of the index
                // leaves that list empty rather than keeping old entries. One notify then covers
                // all four lists.
                replace(headBanners, index.getHeadBanners());
                replace(middleBanners, index.getMiddleBanners());
                replace(quicks, index.getQuicks());
                replace(products, index.getProducts());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable t) {
                // A failed index load keeps whatever lists were already shown and only reports the
                // error.
                LogUtils.showError(MainActivity.this, t);
            }
        });
    }

    private void loadShops(int sortType, String sortOrder) {
        // The place is read at request time, so a later sort change uses any newer location fix.
        LatLng place = AppContext.getInstance().getLatLng();
        BusinessApi.getInstance().getShops(sortType, sortOrder, place.latitude, place.longitude, new BusinessApi.ApiCallback<MaxResponse<BusinessShop>>() {
            @Override
            public void onSuccess(MaxResponse<BusinessShop> response) {
                replace(shops, response.getResults());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(MainActivity.this, t);
            }
        });
    }

    /**
     * Clears list, then copies items in order. If items is null, list is left empty. Changing the
     * list in place keeps the adapter's reference to it valid.
     */
    private static <T> void replace(List<T> list, List<T> items) {
        list.clear();
        if (items != null) {
            list.addAll(items);
        }
    }
}
