/*
 * Renders a mixed list of MultiplyItem rows in which each item's numeric type, 0 to 7, picks the
 * layout in createItemViewHolder, the views looked up in the MultiItemViewHolder constructor and
 * the content filled in bindItem. Banner rows get a pager with an indicator, a gesture detector
 * that opens a target chosen by banner type, and a Timer that advances the page every five
 * seconds. A single timer field is shared by the adapter; each banner bind replaces it, and
 * cancelTimer stops it. Product rows are handed to a ProductItemRenderer, and category-grid rows
 * nest a SecondCategoryAdapter in a three-column grid. Headers and footers only set text, and gap
 * rows bind nothing.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ProductAllTypeActivity;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.cart.ProductItemRenderer;
import com.ixdelin.mobile.module.business.cart.ProductPurchaseDialog;
import com.ixdelin.mobile.module.common.models.MultiplyItem;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.SecondCategory;
import com.ixdelin.mobile.module.common.util2.LinkUtils;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.widget.Indicator;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MultiItemAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<MultiplyItem> items;

    /**
     * One renderer, built in the constructor, serves every product row.
     */
    private ProductItemRenderer productBinder;

    /**
     * Page index shared by the page-change listener, the tap detector and the timer task. The
     * timer task increments it from the Timer's background thread.
     */
    private int currentBannerIndex;

    /**
     * Starts at 75 and becomes 100 once a product holder is created, at which point the renderer
     * receives the new size.
     */
    private int itemImageSize = 75;

    /**
     * Each banner bind cancels the previous timer before creating a new one, so only the latest
     * timer keeps running.
     */
    private Timer bannerTimer;

    public MultiItemAdapter(Context context, List<MultiplyItem> items) {
        this.context = context;
        this.items = items;

        // The renderer keeps this adapter only to call notifyDataSetChanged when a product's
        // countdown ends.
        productBinder = new ProductItemRenderer(this.context, this
                , ProductPurchaseDialog.isMallDetailShown(this.context, 2));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type drives layout and binding. getItemViewType, createItemViewHolder,
        // bindItem and the holder constructor must agree on these numbers.
        return items.get(position).getItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder always returns a MultiItemViewHolder.
        bindItem((MultiItemViewHolder) holder, position);
    }

    public MultiItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // A type outside 0 to 7 matches no case, so view is still null when the holder is built.
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType){
            case 0: // banner
                view = inflater.inflate(R.layout.mbusiness_item_prodcut_category_banner, parent, false);
                break;
            case 1: // category grid
                view = inflater.inflate(R.layout.mbusiness_item_third_category_view, parent, false);
                break;
            case 2: // product
                view = inflater.inflate(R.layout.mbusiness_item_product_small_one_for_type, parent, false);
                // This runs on every product holder creation, setting the same value each time.
                itemImageSize = 100;
                productBinder.setImageSize(itemImageSize);
                break;
            // Types 4 and 3 share one header layout; bindItem decides whether the "more" link
            // shows.
            case 4: // header with "more"
                view = inflater.inflate(R.layout.mbusiness_item_product_category_header, parent, false);
                break;
            case 3: // header
                view = inflater.inflate(R.layout.mbusiness_item_product_category_header, parent, false);
                break;
            // Types 5 and 6 share the footer layout and differ only in the text that bindItem
            // sets.
            case 5: // footer: no more
                view = inflater.inflate(R.layout.mcommon_recyclerview_footer, parent, false);
                break;
            case 6: // footer: end of products
                view = inflater.inflate(R.layout.mcommon_recyclerview_footer, parent, false);
                break;
            // Gap rows have no views looked up in the holder and nothing bound.
            case 7: // gap
                view = inflater.inflate(R.layout.mcommon_view_gap, parent, false);
                break;
        }
        return new MultiItemViewHolder(view, viewType);
    }

    public void bindItem(final MultiItemViewHolder holder, int position) {
        MultiplyItem item = items.get(position);
        switch (item.getItemType()){
            case 1: // category grid
                List<SecondCategory> categories = item.getChildren();
                // An existing nested adapter is reused and only its list is swapped, instead of a
                // new adapter being built on every bind.
                RecyclerView.Adapter adapter = holder.categoryRecycler.getAdapter();
                if(adapter == null){
                    SecondCategoryAdapter categoryAdapter = new SecondCategoryAdapter(context, categories);
                    holder.categoryRecycler.setAdapter(categoryAdapter);
                }else {
                    ((SecondCategoryAdapter)adapter).setCategories(categories);
                }
                break;
            case 0: // banner
                final List<NewBanner> bannerList = item.getBannerList();
                // A new pager adapter is set on each bind, so the pager restarts from its first
                // page, and the index with it.
                BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(context, bannerList);
                holder.bannerPager.setAdapter(bannerAdapter);
                // The index resets to match the new adapter's first page, so both the timer and
                // taps count from the first banner again.
                currentBannerIndex = 0;
                holder.bannerIndicator.setCount(bannerList.size());
                holder.bannerIndicator.setCurrentPosition(0);
                // The indicator shows only when there are two or more banners.
                if(bannerList.size() > 1) {
                    holder.bannerIndicator.setVisibility(View.VISIBLE);
                }else {
                    holder.bannerIndicator.setVisibility(View.GONE);
                }
                // Keeps the shared index and the indicator in step with both swipes and
                // timer-driven page changes.
                holder.bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        currentBannerIndex = position;
                        holder.bannerIndicator.setCurrentPosition(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                final GestureDetector detector =  new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        LogUtils.log("banner onSingleTapConfirmed");
                        // The timer never wraps the index, so it can run past the list size; the
                        // modulo maps it back onto the list. For example, with 3 banners an index
                        // of 7 gives 7 % 3 = 1, the second banner.
                        int selectIndex = currentBannerIndex;
                        // An empty list has no banner to open.
                        if(bannerList.size() > 0){
                            selectIndex = selectIndex % bannerList.size();
                        }else {
                            return true;
                        }
                        NewBanner banner = bannerList.get(selectIndex);
                        // Type 1 opens a category, either in ProductAllTypeActivity or as a web
                        // category page, depending on the category's jump value. Type 2 opens
                        // product detail by id, type 3 opens the custom URL, and type 4 opens the
                        // shop. Any other type opens nothing, yet the tap still counts as handled.
                        if(banner.getBannerTypes() == 1){
                            if (banner.getCategory().getJump() == 1) {
                                Intent intent = new Intent(context, ProductAllTypeActivity.class);
                                intent.putExtra("title", banner.getBannerName());
                                context.startActivity(intent);
                            } else {
                                LinkUtils.openLink(context, "https://".concat("www.store.example")
                                        .concat("/mall/platform/category/").concat(banner.getCategory().getId()),
                                        banner.getBannerName());
                            }
                        }else if(banner.getBannerTypes() == 2){
                            Intent intent = new Intent(context, ProductDetailActivity.class);
                            intent.putExtra("id", banner.getProduct().getId());
                            context.startActivity(intent);
                        }else if(banner.getBannerTypes() == 3){
                            LinkUtils.openLink(context, banner.getCustom().getUrlStr(), banner.getBannerName());
                        }else if(banner.getBannerTypes() == 4){
                            // Builds an implicit intent whose URI scheme comes from the app_id
                            // string and that carries a custom action. It starts only if some
                            // activity resolves it, which avoids ActivityNotFoundException.
                            Intent intent = new Intent();
                            String uri = context.getString(com.ixdelin.mobile.module.common.R.string.app_id)
                                    .concat("://module.business.shop");
                            intent.setData(Uri.parse(uri));
                            intent.setAction("ixdelin.action.goto");
                            intent.putExtra("id", banner.getShop().getId());
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(intent);
                            }
                        }
                        return true;
                    }
                });

                holder.bannerPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The detector sees every touch, but returning false leaves the pager free
                        // to handle swipes itself.
                        detector.onTouchEvent(event);
                        return false;
                    }
                });

                // Cancelling the earlier timer keeps rebinds from stacking several auto-advance
                // timers.
                if(bannerTimer != null) {
                    bannerTimer.cancel();
                }
                bannerTimer = new Timer();
                // The first advance comes 5000 ms after scheduling and then every 5000 ms.
                bannerTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // This runs on the Timer thread; the page change is posted to the pager
                        // because views may only be changed on the UI thread.
                        currentBannerIndex++;
                        holder.bannerPager.post(new Runnable() {
                            @Override
                            public void run() {
                                // The index is not wrapped here; the banner pager's pages run on
                                // practically without end and wrap onto the list.
                                holder.bannerPager.setCurrentItem(currentBannerIndex);
                            }
                        });
                    }
                }, 1000 * 5, 1000 * 5);
                break;
            case 2: // product
                Product product = item.getProduct();
                // The renderer fills the product views, which is why the holder extends
                // ProductItemRenderer.ProductViewHolder.
                productBinder.bindItem(holder, product);
                break;
            case 4: // header with "more"
                SecondCategory secondCategory = item.getSecondCategory();
                holder.nameText.setText(secondCategory.getName());
                // "More" shows only when the category has over three products; for example, a
                // count of 4 shows it and a count of 3 hides it.
                if(secondCategory.getProdCount() > 3){
                    holder.moreText.setVisibility(View.VISIBLE);
                }else {
                    holder.moreText.setVisibility(View.GONE);
                }
                break;
            case 3: // header
                secondCategory = item.getSecondCategory();
                holder.nameText.setText(secondCategory.getName());
                // The plain header always hides "more", even though the holder wires a click on
                // it.
                holder.moreText.setVisibility(View.GONE);
                break;
            case 5: // footer: no more
                holder.footerText.setText(R.string.toast_no_more);
                break;
            case 6: // footer: end of products
                holder.footerText.setText(R.string.load_more_end_text_product);
                break;

        }
    }

    /** Stops the banner auto-advance; the screen calls it when its view goes. */
    public void cancelTimer() {
        // The canceled timer stays in the field; a later banner bind cancels it again, which Timer
        // allows, and then replaces it.
        if(bannerTimer != null) {
            bannerTimer.cancel();
        }
    }

    /**
     * Fields that belong to other row types stay null; each row type sets only its own fields in
     * the constructor.
     */
    class MultiItemViewHolder extends ProductItemRenderer.ProductViewHolder {

        /**
         * Hides the base ViewHolder's itemView field; both refer to the same view.
         */
        public View itemView;

        public ViewPager bannerPager;

        public Indicator bannerIndicator;

        public TextView nameText;

        public TextView moreText;

        public TextView footerText;

        public RecyclerView categoryRecycler;

        public MultiItemViewHolder(View view, int viewType) {
            super(view);
            itemView = view;
            switch (viewType){
                case 1: // category grid
                    categoryRecycler = (RecyclerView) view.findViewById(R.id.recycler_view);
                    // Three columns, laid out vertically.
                    GridLayoutManager layoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
                    categoryRecycler.setLayoutManager(layoutManager);
                    categoryRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            // Adding 1 makes the column test one-based: pos % 3 == 1 is the left
                            // column, 2 the middle and 0 the right. For example, adapter position
                            // 5 gives pos 6, 6 % 3 = 0, so it is the right column with left = 10.
                            int pos = parent.getChildAdapterPosition(view) + 1;
                            if(pos % 3 == 0){
                                outRect.left = 10;
                                outRect.right = 0;
                            }else if(pos % 3 == 1){
                                outRect.left = 0;
                                outRect.right = 10;
                            }else {
                                outRect.left = 5;
                                outRect.right = 5;
                            }
                            outRect.top = 0;
                            outRect.bottom = 0;
                        }
                    });
                    // Starts with a null list, which counts as zero items, so when bindItem later
                    // runs this adapter already exists and only receives its list.
                    SecondCategoryAdapter categoryAdapter = new SecondCategoryAdapter(context, null);
                    categoryRecycler.setAdapter(categoryAdapter);
                    break;
                case 0: // banner
                    bannerPager = (ViewPager) view.findViewById(R.id.head_view_pager);
                    bannerIndicator = (Indicator) view.findViewById(R.id.head_indicator_layout);
                    break;
                case 4: // header with "more"
                // Both header types look up the same views and wire the same "more" click.
                case 3: // header
                    nameText = (TextView) view.findViewById(R.id.head_name);
                    moreText = (TextView) view.findViewById(R.id.head_more);
                    moreText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time, and the link uses that item's
                            // second-category id.
                            MultiplyItem item = items.get(getAdapterPosition());
                            LinkUtils.openLink(context, "https://".concat("www.store.example")
                                    .concat("/mall/platform/category/")
                                    .concat(String.valueOf(item.getSecondCategory().getId())));
                        }
                    });
                    break;
                case 5: // footer: no more
                    footerText = (TextView) view.findViewById(R.id.load_more_footer);
                    break;
                case 6: // footer: end of products
                    footerText = (TextView) view.findViewById(R.id.load_more_footer);
                    break;
            }
        }
    }
}
