package com.ixdelin.mobile.module.business.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapter.ProductCommentAdapter;
import com.ixdelin.mobile.module.business.adapter.ProductVoucherAdapter;
import com.ixdelin.mobile.module.business.adapter.TermsAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.cart.ProductPurchaseDialog;
import com.ixdelin.mobile.module.business.models.TermsInfo;
import com.ixdelin.mobile.module.business.widget.NumberIndicator;
import com.ixdelin.mobile.module.common.models.Comment;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.util2.AccountManager;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.MemberPriceUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.common.util2.ShareHelper;
import com.ixdelin.mobile.module.support.adapters.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A product: extra "id", loaded from the server. Its pictures with their count, title, price,
 * shop and service terms (a tap lists them in a sheet), the shop's vouchers to claim, the first
 * reviews, and the purchase sheet. The action bar shares the product (its title and share link).
 */
public class ProductDetailActivity extends CartCountActivity {

    private Product product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_product_detail);
        final String id = getIntent().getStringExtra("id");
        findViewById(R.id.add_to_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ProductPurchaseDialog(ProductDetailActivity.this).setProduct(product);
            }
        });
        BusinessApi.getInstance().getProduct(id, new BusinessApi.ApiCallback<Product>() {
            @Override
            public void onSuccess(Product result) {
                show(result);
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(ProductDetailActivity.this, t);
            }
        });
        final RecyclerView comments = list(R.id.product_comments);
        BusinessApi.getInstance().getReviews(id, 100, 0, 2, new BusinessApi.ApiCallback<MaxResponse<Comment>>() {
            @Override
            public void onSuccess(MaxResponse<Comment> page) {
                comments.setAdapter(new ProductCommentAdapter(page.getResults(), id, page.getCount(), ProductDetailActivity.this));
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.log("reviews: " + t);
            }
        });
    }

    private RecyclerView list(int id) {
        RecyclerView list = (RecyclerView) findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setNestedScrollingEnabled(false);
        return list;
    }

    private void show(final Product result) {
        product = result;
        setTitle(product.getTitle());
        ((TextView) findViewById(R.id.product_title)).setText(product.getTitle());
        TextView price = (TextView) findViewById(R.id.product_price);
        price.setText(getString(R.string.product_price, PriceUtils.formatPrice(
                MemberPriceUtils.getMemberPrice(this, product.getMemberPriceMap(), product.getPrice()))));
        PriceUtils.applyPriceStyle(price);

        List<String> pictures = product.getIcons() != null ? product.getIcons() : new ArrayList<String>();
        final NumberIndicator indicator = (NumberIndicator) findViewById(R.id.image_indicator);
        indicator.setItemCount(pictures.size());
        indicator.setIndex(pictures.isEmpty() ? 0 : 1);
        ViewPager pager = (ViewPager) findViewById(R.id.product_images);
        pager.setAdapter(new ImagePagerAdapter(this, pictures));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setIndex(position + 1);
            }
        });

        if (product.getTerms() != null && !product.getTerms().isEmpty()) {
            List<String> titles = new ArrayList<>();
            for (TermsInfo term : product.getTerms()) {
                titles.add(term.getTitle());
            }
            TextView terms = (TextView) findViewById(R.id.product_terms);
            terms.setText(TextUtils.join(" · ", titles));
            terms.setVisibility(View.VISIBLE);
            terms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTerms();
                }
            });
        }

        if (product.getMall() != null) {
            ((TextView) findViewById(R.id.mall_title)).setText(product.getMall().getName());
            loadVouchers();
        }
    }

    /** Back from another screen (the log-in among them) signed in: the vouchers again, as that user holds them. */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (product != null && product.getMall() != null && !AccountManager.getInstance().needsLogin(this)) {
            loadVouchers();
        }
    }

    private void loadVouchers() {
        final RecyclerView vouchers = list(R.id.product_vouchers);
        BusinessApi.getInstance().getShopVouchers(product.getMall().getObjectId(), new BusinessApi.ApiCallback<List<Voucher>>() {
            @Override
            public void onSuccess(List<Voucher> result) {
                vouchers.setAdapter(new ProductVoucherAdapter(result));
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.log("vouchers: " + t);
            }
        });
    }

    /** The service terms in a sheet at the bottom. */
    private void showTerms() {
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new TermsAdapter(this, product.getTerms()));
        Dialog sheet = new Dialog(this, R.style.smart_dialog);
        sheet.setContentView(list);
        sheet.getWindow().setGravity(Gravity.BOTTOM);
        sheet.show();
    }

    /** Shows the detail part of that index; this screen has no tabs, so 2 (reviews) opens them. */
    public void showTab(int index) {
        if (index == 2) {
            startActivity(new Intent(this, ReviewActivity.class).putExtra("id", getIntent().getStringExtra("id")));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_share, Menu.NONE, R.string.business_share);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share && product != null) {
            ShareHelper.share(this, new ShareContent(product.getTitle(), ShareHelper.getDefaultShareUrl(this) + "product/" + product.getId()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
