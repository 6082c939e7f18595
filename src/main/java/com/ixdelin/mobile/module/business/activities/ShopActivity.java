/*
 * Loads one shop and builds its page in stages. The shop request fills the header, then the
 * banners and category pages, then either product tab pages or, when isEnableDist is true, the
 * delivery menu. Vouchers load alongside the shop, and again on restart when the user is signed
 * in. The shop field stays null until that first request succeeds; refreshCartCount guards against
 * this, and every other reader runs only from that success or from views it built. The cart bar
 * and popup use the cart lines whose mall id matches this shop, gathered from CartStorage again at
 * each use.
 */
package com.ixdelin.mobile.module.business.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapter.BusinessIndexAdapter;
import com.ixdelin.mobile.module.business.adapter.CategoryAdapter;
import com.ixdelin.mobile.module.business.adapter.GridPagerAdapter;
import com.ixdelin.mobile.module.business.adapter.NormalCartAdapter;
import com.ixdelin.mobile.module.business.adapter.ProductTypeAdapter;
import com.ixdelin.mobile.module.business.adapter.ShopCategoryAdapter;
import com.ixdelin.mobile.module.business.adapter.ShopTabPagerAdapter;
import com.ixdelin.mobile.module.business.adapter.VoucherAdapter;
import com.ixdelin.mobile.module.business.adapters.ShopBannerAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.callback.ProductTypeCallback;
import com.ixdelin.mobile.module.business.cart.CartStorage;
import com.ixdelin.mobile.module.business.fragments.ChildProductGridFragment;
import com.ixdelin.mobile.module.business.fragments.ChildProductListFragment;
import com.ixdelin.mobile.module.business.models.BusinessShop;
import com.ixdelin.mobile.module.business.models.ProductData;
import com.ixdelin.mobile.module.business.models.ShopBanner;
import com.ixdelin.mobile.module.business.models.ShopCategory;
import com.ixdelin.mobile.module.business.models.WaimaiProductCategory;
import com.ixdelin.mobile.module.business.waimai.WaimaiCartAdapter;
import com.ixdelin.mobile.module.business.waimai.WaimaiCategoryAdapter;
import com.ixdelin.mobile.module.business.waimai.WaimaiHeaderAdapter;
import com.ixdelin.mobile.module.business.waimai.WaimaiProductAdapter;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ProductType;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.util2.AccountManager;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.common.widget.stickyheader.StickyHeaderDecoration;
import com.ixdelin.mobile.module.support.activities.CustomerServiceActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A shop: extra "id" (its objectId), loaded from the server. Also opened by the route
 * {@code <app_id>://module.business.shop} with the same extra. Shows the shop's banners, vouchers
 * and categories; then its product types over tab pages of its products or, for a shop that
 * delivers, the delivery menu with its cart bar and cart popup (whose checkout opens the order).
 */
public class ShopActivity extends CartCountActivity {

    /**
     * Null until getShop succeeds; it is set before any view that reads it is built.
     */
    private BusinessShop shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_shop);
        String id = getIntent().getStringExtra("id");
        BusinessApi.getInstance().getShop(id, new BusinessApi.ApiCallback<BusinessShop>() {
            @Override
            public void onSuccess(BusinessShop shop) {
                // Assigned first, because showCategories, showTypes, showMenu and refreshCartCount
                // read the field rather than the callback parameter.
                ShopActivity.this.shop = shop;
                setTitle(shop.getName());
                ((TextView) findViewById(R.id.shop_name)).setText(shop.getName());
                ((TextView) findViewById(R.id.shop_address)).setText(BusinessIndexAdapter.formatAddress(shop.getAddress()));
                ((RatingBar) findViewById(R.id.shop_rating)).setRating(shop.getScore());
                Picasso.with(ShopActivity.this).load(ImageUrlUtils.getResizedUrl(ShopActivity.this, shop.getLogo(), 82, 82))
                        .placeholder(R.mipmap.def_item).into((ImageView) findViewById(R.id.shop_logo));
                showBanners(shop.getBanners());
                showCategories(shop.getCategories());
                // A delivering shop gets only the menu and cart bar, any other shop only the type
                // tabs; each reveals its own container once its data arrives.
                if (shop.isEnableDist()) {
                    showMenu();
                } else {
                    showTypes();
                }
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(ShopActivity.this, t);
            }
        });
        // Vouchers use the intent's id, so they neither wait for nor depend on the shop request.
        loadVouchers();
    }

    /** Back from another screen (the log-in among them) signed in: the vouchers again, as that user holds them. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // When still signed out, the vouchers shown earlier stay as they are.
        if (!AccountManager.getInstance().needsLogin(this)) {
            loadVouchers();
        }
    }

    private void loadVouchers() {
        // Each success sets a fresh layout manager and adapter, so a reload after restart replaces
        // the list entirely.
        BusinessApi.getInstance().getShopVouchers(getIntent().getStringExtra("id"), new BusinessApi.ApiCallback<List<Voucher>>() {
            @Override
            public void onSuccess(List<Voucher> vouchers) {
                RecyclerView list = (RecyclerView) findViewById(R.id.shop_voucher_list);
                list.setLayoutManager(new LinearLayoutManager(ShopActivity.this));
                list.setAdapter(new VoucherAdapter(vouchers));
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(ShopActivity.this, t);
            }
        });
    }

    private void showBanners(List<ShopBanner> banners) {
        // Without banners the pager is left untouched; it is made visible only once it has an
        // adapter.
        if (banners == null || banners.isEmpty()) {
            return;
        }
        ViewPager pager = (ViewPager) findViewById(R.id.shop_banner_pager);
        pager.setAdapter(new ShopBannerAdapter(this, banners));
        pager.setVisibility(View.VISIBLE);
    }

    /** The shop's customer service opens from the action bar. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_customer_service, Menu.NONE, R.string.msupport_customer_service);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_customer_service) {
            startActivity(new Intent(this, CustomerServiceActivity.class).putExtra("mall_id", getIntent().getStringExtra("id")));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The shop's categories, eight to a page of four columns; a tapped one opens as ShopCategoryAdapter opens it. */
    private void showCategories(ArrayList<ShopCategory> categories) {
        if (categories == null || categories.isEmpty()) {
            return;
        }
        // This adapter is used only to open a tapped category with this shop's id; the grids
        // display through CategoryAdapter.
        final ShopCategoryAdapter opener = new ShopCategoryAdapter(this, new ArrayList<ProductType>(categories));
        opener.setShopId(shop.getObjectId());
        List<GridView> pages = new ArrayList<>();
        // The page count is the size divided by 8, rounded up: 17 categories give pages 0, 1 and 2
        // (0, 8 and 16 are below 17), while 16 give two.
        for (int page = 0; page * 8 < categories.size(); page++) {
            GridView grid = new GridView(this);
            grid.setNumColumns(4);
            grid.setAdapter(new CategoryAdapter(this, categories, page));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    opener.open((ShopCategory) parent.getItemAtPosition(position));
                }
            });
            pages.add(grid);
        }
        ViewPager pager = (ViewPager) findViewById(R.id.shop_category_pager);
        pager.setAdapter(new GridPagerAdapter(pages));
        pager.setVisibility(View.VISIBLE);
    }

    /** The shop's product types; a tab page of products for all and for each, a tapped type opens its page. */
    private void showTypes() {
        BusinessApi.getInstance().getShopCategories(shop.getObjectId(), null, new BusinessApi.ApiCallback<List<ProductType>>() {
            @Override
            public void onSuccess(final List<ProductType> types) {
                List<Fragment> pages = new ArrayList<>();
                List<String> titles = new ArrayList<>();
                // Page 0 is all products, and the type at index i becomes page i + 1; the type
                // grid's select below relies on this order.
                pages.add(productPage(null));
                titles.add(getString(R.string.business_shop_all_products));
                for (ProductType type : types) {
                    // The type id as text is the page's shopCategory filter, so id 5 gives "5".
                    pages.add(productPage(String.valueOf(type.getId())));
                    titles.add(type.getTitle());
                }
                final ViewPager pager = (ViewPager) findViewById(R.id.shop_product_pager);
                pager.setAdapter(new ShopTabPagerAdapter(getSupportFragmentManager(), pages, titles));
                RecyclerView typeList = (RecyclerView) findViewById(R.id.shop_type_list);
                typeList.setLayoutManager(new GridLayoutManager(ShopActivity.this, 4));
                typeList.setAdapter(new ProductTypeAdapter(types, new ProductTypeCallback() {
                    @Override
                    public void select(ProductType type) {
                        // indexOf searches the same list the pages were built from, and + 1 skips
                        // the all-products page: the type at index 2 opens page 3. A type not in
                        // the list gives -1 and so page 0.
                        pager.setCurrentItem(types.indexOf(type) + 1);
                    }
                }, ShopActivity.this));
                // The plain container is shown only after its pages exist; on failure its
                // visibility stays as the layout sets it.
                findViewById(R.id.shop_plain).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(ShopActivity.this, t);
            }
        });
    }

    /** The shop's products, of one of its categories or (null) all. */
    private Fragment productPage(String shopCategory) {
        HashMap<String, String> filters = new HashMap<>();
        filters.put("shop", shop.getObjectId());
        // For the all-products page the key is present with a null value.
        filters.put("shopCategory", shopCategory);
        Fragment page = new ChildProductGridFragment();
        page.setArguments(ChildProductListFragment.arguments(filters));
        return page;
    }

    /** The delivery menu: categories at the side, their products under sticky headers, the cart bar. */
    private void showMenu() {
        BusinessApi.getInstance().getShopMenu(shop.getObjectId(), new BusinessApi.ApiCallback<List<WaimaiProductCategory>>() {
            @Override
            public void onSuccess(List<WaimaiProductCategory> categories) {
                // The products of all categories, flattened in category order; the category click
                // finds a category's first row here by getHeadIndex.
                final List<Product> products = new ArrayList<>();
                for (WaimaiProductCategory category : categories) {
                    products.addAll(category.getProducts());
                }
                RecyclerView productList = (RecyclerView) findViewById(R.id.waimai_product_list);
                final LinearLayoutManager manager = new LinearLayoutManager(ShopActivity.this);
                productList.setLayoutManager(manager);
                productList.setAdapter(new WaimaiProductAdapter(products, categories, shop.getOpenUp() == 1));
                // The header adapter gets the same flattened list and categories as the product
                // adapter, so the sticky headers line up with product rows.
                productList.addItemDecoration(new StickyHeaderDecoration(new WaimaiHeaderAdapter(ShopActivity.this, products, categories)));

                final WaimaiCategoryAdapter categoryAdapter = new WaimaiCategoryAdapter(categories, ShopActivity.this);
                categoryAdapter.setOnCategoryClickListener(new WaimaiCategoryAdapter.OnCategoryClickListener() {
                    @Override
                    public void onCategoryClick(View view, int position) {
                        // The category is marked selected, then the list scrolls so the first
                        // product with that head index sits at the top. With categories of 3 and 2
                        // products, tapping the second scrolls to row 3. A category with no
                        // products leaves the list where it is.
                        categoryAdapter.setSelectedIndex(position);
                        for (int i = 0; i < products.size(); i++) {
                            if (products.get(i).getHeadIndex() == position) {
                                manager.scrollToPositionWithOffset(i, 0);
                                break;
                            }
                        }
                    }
                });
                RecyclerView categoryList = (RecyclerView) findViewById(R.id.waimai_category_list);
                categoryList.setLayoutManager(new LinearLayoutManager(ShopActivity.this));
                categoryList.setAdapter(categoryAdapter);
                // The cart popup opens only from this bar, which is wired only once the shop is
                // loaded, so showCart and checkout run with the shop set.
                findViewById(R.id.waimai_cart_bar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCart();
                    }
                });
                findViewById(R.id.shop_waimai).setVisibility(View.VISIBLE);
                // Fills the total and the shortfall now that the bar is shown.
                refreshCartCount();
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(ShopActivity.this, t);
            }
        });
    }

    /** This shop's lines of the cart. */
    private ArrayList<ProductData> cartLines() {
        ArrayList<ProductData> lines = new ArrayList<>();
        for (ProductData item : CartStorage.getInstance(this).getItems()) {
            // Lines are matched by mall id, so items from other shops in the shared cart are left
            // out; calling equals on the shop's id gives false for a line whose mall id is null.
            if (shop.getObjectId().equals(item.getMallId())) {
                lines.add(item);
            }
        }
        return lines;
    }

    /** The cart popup: this shop's lines, whose counts change there. */
    private void showCart() {
        // A new list is built each time from the cart as it stands, so the popup reflects changes
        // made since it was last opened.
        RecyclerView list = new RecyclerView(this);
        list.setId(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        WaimaiCartAdapter adapter = new WaimaiCartAdapter(this, cartLines());
        adapter.setListener(new WaimaiCartAdapter.CartChangeListener() {
            @Override
            public void onCartChanged() {
                // Count changes made in the popup go through refreshCartCount, which updates the
                // bar and the shortfall view that checkout reads.
                refreshCartCount();
            }
        });
        list.setAdapter(adapter);
        new AlertDialog.Builder(this).setView(list).setPositiveButton(R.string.business_cart_pay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkout();
            }
        }).show();
    }

    /**
     * On to the order of this shop's lines once the start amount is reached, through NormalCartAdapter's
     * checkout (the log-in when signed out); short of it, what is missing.
     */
    private void checkout() {
        TextView missing = (TextView) findViewById(R.id.waimai_cart_missing);
        // The shortfall view's visibility, set by refreshCartCount, decides the outcome; its text
        // is what the toast shows.
        if (missing.getVisibility() == View.VISIBLE) {
            LogUtils.showToast(this, missing.getText().toString());
        } else {
            // Only this shop's lines are passed, gathered from the cart again at the moment of the
            // tap.
            NormalCartAdapter.checkout(this, shop.getObjectId(), null, cartLines());
        }
    }

    /** Also the delivery cart bar: this shop's total and what is still missing to its start amount. */
    @Override
    public void refreshCartCount() {
        // The inherited count is updated first, even before the shop is loaded; the bar part needs
        // the shop and exists only for delivering shops.
        super.refreshCartCount();
        if (shop == null || !shop.isEnableDist()) {
            return;
        }
        // Price times count, summed in a long: lines of 1200 × 2 and 500 × 1 give 2900, in the
        // unit the lines' prices use.
        long total = 0;
        for (ProductData line : cartLines()) {
            total += line.getPrice() * line.getCount();
        }
        ((TextView) findViewById(R.id.waimai_cart_total)).setText(
                getString(R.string.business_waimai_cart_total, PriceUtils.formatPrice(total)));
        TextView missing = (TextView) findViewById(R.id.waimai_cart_missing);
        // Below the start amount the shortfall shows: a start amount of 3000 with a total of 2900
        // leaves 100. At or above it the view is hidden, though its text is still set.
        missing.setVisibility(total < shop.getBeginMoney() ? View.VISIBLE : View.GONE);
        missing.setText(getString(R.string.bbc_cart_adapter_little_than_deliver, PriceUtils.formatPrice(shop.getBeginMoney() - total)));
    }
}
