/*
 * Drives a home-screen RecyclerView in one of two modes picked by an integer resource: in mall
 * mode it lists shops under an optional header and a sort bar, otherwise it lists products under a
 * header row. getItemCount and getItemViewType map each position to a row kind,
 * createItemViewHolder inflates the matching layout, and bindItem sends the row to the header,
 * sort-bar, shop or product binder. The header combines two banner pagers that auto-advance from
 * Timer threads through a shared Handler, plus paged grids of quick entries. Sort-bar taps update
 * the stored sort state and report it to a SortListener, and cancelTimers stops the banner timers
 * when the screen goes away.
 */
package com.ixdelin.mobile.module.business.adapter;

import com.squareup.picasso.Picasso;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.activities.ProductAllTypeActivity;
import com.ixdelin.mobile.module.business.activities.ProductDetailActivity;
import com.ixdelin.mobile.module.business.activities.ShopActivity;
import com.ixdelin.mobile.module.business.cart.ProductItemRenderer;
import com.ixdelin.mobile.module.business.cart.ProductPurchaseDialog;
import com.ixdelin.mobile.module.business.models.BusinessShop;
import com.ixdelin.mobile.module.business.models.Quick;
import com.ixdelin.mobile.module.common.AppContext;
import com.ixdelin.mobile.module.common.analytics.AnalyticsEvents;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.common.util2.LinkUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.common.models.NewBanner;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.widget.ArrowSortView;
import com.ixdelin.mobile.module.common.widget.Indicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Row kinds are encoded as ints (1 header, 2 product, 3 shop, 4 sort bar), and the binders read
 * the same source lists that getItemCount counts, so the lists must not change size without a
 * matching notify call.
 */
public class BusinessIndexAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Chosen once in the constructor and never changed afterwards; every count, type and bind
     * decision branches on it.
     */
    private boolean mallLayout = false;
    private List<BusinessShop> shopList;
    private List<Product> productList;
    /**
     * These two lists and quickTypes decide whether the header row exists in mall mode: if all
     * three are empty, the header is left out.
     */
    private List<NewBanner> headBanners;
    private List<NewBanner> middleBanners;
    private ArrayList<Quick> quickTypes;
    private ProductItemRenderer productHelper;
    /**
     * Pixel size asked of the image resizer for shop logos; createItemViewHolder overwrites it
     * whenever a holder is built, and bindShopItem reads whatever value was left there.
     */
    private int itemImageSize;
    /**
     * Sort orders are kept as the exact strings passed to SortListener; only "asc,priorOrder" is
     * compared against, and any other value is treated as descending.
     */
    private String distanceSortOrder = "asc,priorOrder";
    private String hotSortOrder = "desc,priorOrder";
    /**
     * 10 means distance sort and 20 means hot sort, matching the codes that the sort-bar click
     * handlers pass to onSortSelected.
     */
    private int sortType = 10;
    private Timer headTimer;
    private Timer middleTimer;
    /**
     * Current banner pages, advanced by the timer threads and also set by the pagers' page
     * listeners, so a manual swipe moves the next automatic step on from the page the user
     * reached.
     */
    private int headPageIndex;
    private int middlePageIndex;
    /**
     * Created on the thread that builds the adapter, so timer callbacks posted through it run on
     * that thread's looper, where touching the ViewPager is allowed.
     */
    private Handler handler;
    private SortListener sortListener;

    public BusinessIndexAdapter(Context context, List<BusinessShop> shopList, List<Product> productList, List<NewBanner> headBanners, List<NewBanner> middleBanners, ArrayList<Quick> quickTypes) {
        this.context = context;
        // Layout mode 2 turns on the shop (mall) listing; any other value gives the product
        // listing.
        mallLayout = this.context.getResources().getInteger(R.integer
                .business_index_layout) == 2;
        this.shopList = shopList;
        this.productList = productList;
        this.headBanners = headBanners;
        this.middleBanners = middleBanners;
        this.quickTypes = quickTypes;
        handler = new Handler();

        // The product renderer does the binding of product rows and also gets this adapter, so it
        // can refresh rows itself.
        productHelper = new ProductItemRenderer(this.context, this, ProductPurchaseDialog.isMallDetailShown(this.context, 1));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder this adapter creates is a BusinessViewHolder, so the cast holds.
        BusinessViewHolder holder = (BusinessViewHolder) viewHolder;
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;

        // Mall example with header content and 3 shops: 5 rows (header, sort bar, 3 shops).
        // Without header content: 4 rows (sort bar, 3 shops). With header content but no shops: 1
        // row, the header alone. With no header content and no shops: 0 rows.
        if (mallLayout) {
            if (headBanners.isEmpty() && quickTypes.isEmpty() && middleBanners.isEmpty()) {
                if (shopList.size() > 0) {
                    itemCount = shopList.size() + 1;
                }
            } else {
                if (shopList.size() > 0) {
                    itemCount = shopList.size() + 2;
                } else {
                    itemCount = 1;
                }
            }
        } else {
            // Product mode always reserves position 0 for the header, so 6 products give 7 rows;
            // the list is empty only when the header sections and the product list are all empty.
            if (headBanners.isEmpty() && quickTypes.isEmpty() && middleBanners.isEmpty() && productList.size() == 0) {
                itemCount = 0;
            } else {
                itemCount = productList.size() + 1;
            }
        }
        return itemCount;
    }

    // 1: header, 2: product, 3: shop, 4: sort bar
    @Override
    public int getItemViewType(int position) {
        int itemType = 4;
        // The header test here must match the one in getItemCount, otherwise positions and counts
        // would disagree.
        if (mallLayout) {
            if (headBanners.isEmpty() && quickTypes.isEmpty() && middleBanners.isEmpty()) {
                if (position == 0) {
                    itemType = 4;
                } else {
                    itemType = 3;
                }
            } else {
                if (position == 0) {
                    itemType = 1;
                } else if (position == 1) {
                    itemType = 4;
                } else {
                    itemType = 3;
                }
            }

        } else {
            if (position == 0) {
                itemType = 1;
            } else {
                itemType = 2;
            }
        }
        return itemType;
    }

    /**
     * Picks the layout from the row kind and the mode, and as a side effect sets itemImageSize and
     * configures the shared product renderer for the chosen product layout.
     */
    public BusinessViewHolder createItemViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        if (type == 1) {
            view = inflater.inflate(
                    R.layout.mbusiness_item_product_head,
                    parent,
                    false
            );
        } else {
            if (mallLayout) {
                if (type == 4) {
                    view = inflater.inflate(
                            R.layout.mbusiness_item_mall_operate,
                            parent,
                            false
                    );
                    // -1 is stored for the sort-bar row, which shows no shop logo.
                    itemImageSize = -1;
                } else {
                    view = inflater.inflate(
                            R.layout.mbusiness_item_main_mall,
                            parent,
                            false
                    );
                    itemImageSize = 82;
                }
            } else {
                // Product layout resource 3 gives the single wide-picture layout, 1 gives the
                // small single layout, and anything else gives the two-column layout, each with
                // its own image size handed to the renderer.
                if (context.getResources().getInteger(R.integer.business_product_main_layout) == 3) {
                    view = inflater.inflate(R.layout.mbusiness_item_product_big_one, parent, false);
                    itemImageSize = -1;
                    productHelper.setWidePicEnabled(true);
                } else if (context.getResources().getInteger(R.integer.business_product_main_layout) == 1) {
                    view = inflater.inflate(R.layout.mbusiness_item_product_small_one, parent, false);
                    itemImageSize = 100;
                } else {
                    view = inflater.inflate(R.layout.mbusiness_item_product_two, parent, false);
                    itemImageSize = 160;
                }
                productHelper.setImageSize(itemImageSize);
            }
        }
        return new BusinessViewHolder(view);
    }

    /** Stops both banner timers; the screen calls it when it is destroyed. */
    public void cancelTimers() {
        // A cancelled Timer cannot be scheduled again; the banner binders create new Timers on the
        // next header bind.
        if (headTimer != null) {
            headTimer.cancel();
        }
        if (middleTimer != null) {
            middleTimer.cancel();
        }
    }

    public void setSortListener(SortListener sortListener) {
        this.sortListener = sortListener;
    }

    /**
     * Turns the list position into an index in the source list by removing the rows placed before
     * it. For example, with a header in mall mode, position 3 is shop 1; in product mode position
     * 5 is product 4.
     */
    public void bindItem(BusinessViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        if (itemType == 1) {
            bindHeader(holder);
        } else {
            if (mallLayout) {
                // getItemViewType(0) == 1 is the test for whether a header row exists, so the
                // offset is 2 with a header and 1 without.
                if (getItemViewType(0) == 1) {
                    if (position == 1) {
                        bindSortHeader(position - 1, holder);
                    } else {
                        bindShopItem(position - 2, holder);
                    }
                } else {
                    if (position == 0) {
                        bindSortHeader(position, holder);
                    } else {
                        bindShopItem(position - 1, holder);
                    }
                }

            } else {
                if (getItemViewType(0) == 1) {
                    // In product mode position 0 is always the header, so this branch subtracts
                    // one from every product position.
                    productHelper.bindItem(holder, productList.get(position - 1));
                } else {
                    productHelper.bindItem(holder, productList.get(position));
                }
            }
        }
    }

    private void bindShopItem(int position, final BusinessViewHolder holder) {
        final BusinessShop shop = shopList.get(position);
        // The logo is requested at itemImageSize on both sides; the placeholder shows until the
        // image loads or if loading fails.
        Picasso.with(context).load(ImageUrlUtils.getResizedUrl(context, shop.getLogo(), itemImageSize, itemImageSize)).placeholder(R.mipmap.def_item).into(holder.mallImage);
        holder.mallTitle.setText(shop.getName());
        holder.mallRating.setRating(shop.getScore());
        holder.mallRatingNum.setText(String.valueOf(shop.getScore()));
        // Shops with delivery enabled show the starting amount and delivery fee in place of the
        // address.
        if (shop.isEnableDist()) {
            // The prices are int cents; the (long) casts select formatPrice(long), which formats
            // cents as yuan, instead of formatPrice(int), which prints a plain count.
            String deliver = String.format(context.getString(R.string.bbc_product_detail_deliver_fee), PriceUtils.formatPrice((long) shop.getBeginMoney()), PriceUtils.formatPrice((long) shop.getDistMoney()));
            String deliverText = PriceUtils.formatPriceText(context, deliver);
            holder.mallDeliver.setText(deliverText);
        } else {
            // Shops without delivery show their address instead, cleaned up by formatAddress.
            holder.mallDeliver.setText(formatAddress(shop.getAddress()));
        }

        holder.mallDistance.setText(String.format(context.getString(R.string.bbc_main_page_mall_item_distance), shop.getDistance()));
        // The distance label is hidden while the app's stored latitude is exactly 0 and shown
        // otherwise.
        if (AppContext.getInstance().getLatLng().latitude == 0) {
            holder.mallDistance.setVisibility(View.GONE);
        } else {
            holder.mallDistance.setVisibility(View.VISIBLE);
        }

        // The click listener is set again on every bind, so a recycled row always opens the shop
        // it currently shows.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopActivity.class);
                intent.putExtra("id", shop.getObjectId());
                context.startActivity(intent);
            }
        });
    }

    /** A shop's address as the shop rows show it; null gives "". */
    public static String formatAddress(String address) {
        // Removes every "0_" first and then every remaining "_": "0_A_B" becomes "AB". The order
        // matters, because removing "_" first would leave the "0" behind.
        String text = "";
        if (address != null) {
            text = address.replace("0_", "").replace("_", "");
        }
        return text;
    }

    private void highlightSortView(TextView textView) {
        textView.setSelected(true);
        textView.setTextColor(context.getResources().getColor(R.color.text_color_high_light));
    }

    /**
     * Puts both sort labels and arrows back to the plain state, so the binders only have to
     * highlight the one that is active.
     */
    private void resetSortViews(BusinessViewHolder holder) {
        holder.sortDistanceText.setSelected(false);
        holder.sortHotText.setSelected(false);
        holder.distanceArrow.reset();
        holder.hotArrow.reset();
        holder.sortHotText.setTextColor(context.getResources().getColor(R.color.r_color_major));
        holder.sortDistanceText.setTextColor(context.getResources().getColor(R.color.r_color_major));
    }

    /**
     * Redraws the sort bar from the stored sortType and order strings, so a rebound or recycled
     * sort row matches the last choice. The position argument is not read here.
     */
    private void bindSortHeader(final int position, final BusinessViewHolder holder) {
        resetSortViews(holder);
        // Default state: distance sort, ascending.
        if (sortType == 10) {
            highlightSortView(holder.sortDistanceText);
            if (distanceSortOrder.equals("asc,priorOrder")) {
                holder.distanceArrow.showAsc();
            } else {
                holder.distanceArrow.showDesc();
            }
        } else {
            highlightSortView(holder.sortHotText);
            if (hotSortOrder.equals("asc,priorOrder")) {
                holder.hotArrow.showAsc();
            } else {
                holder.hotArrow.showDesc();
            }
        }

        holder.distanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSortSelected(holder, 10);
            }
        });
        holder.hotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSortSelected(holder, 20);
            }
        });
    }

    private void bindHeader(final BusinessViewHolder holder) {
        bindHeadBanners(holder);
        bindMiddleBanners(holder);
        bindQuickTypes(holder);

        View root = holder.rootView;
        if (mallLayout) {
            root.findViewById(R.id.all_product_title_layout).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.all_product_title_layout).setVisibility(View.VISIBLE);
        }


    }

    /**
     * Records a sort tap and reports the new sort type and order to the listener. Tapping distance
     * always leaves the distance order at "asc,priorOrder". Tapping hot while distance is active
     * keeps the stored hot order, while tapping hot while hot is active flips it between ascending
     * and descending. When no listener is set, the views are reset and nothing else changes.
     */
    private void onSortSelected(BusinessViewHolder holder, int sortType) {
        resetSortViews(holder);
        if (sortListener != null) {
            if (sortType == 10) {
                if (this.sortType == 10) {
                    highlightSortView(holder.sortDistanceText);
                    if (distanceSortOrder.equals("asc,priorOrder")) {
                        distanceSortOrder = "asc,priorOrder";
                        holder.distanceArrow.showAsc();
                    } else {
                        distanceSortOrder = "asc,priorOrder";
                        holder.distanceArrow.showAsc();
                    }
                } else {
                    highlightSortView(holder.sortDistanceText);
                    if (distanceSortOrder.equals("asc,priorOrder")) {
                        holder.distanceArrow.showAsc();
                    } else {
                        holder.distanceArrow.showAsc();
                    }
                }
                this.sortType = sortType;
                // The listener is called even when the same distance sort is tapped again, so the
                // caller gets the same type and order a second time.
                sortListener.onSortChanged(this.sortType, distanceSortOrder);
            } else {
                if (this.sortType == 10) {
                    highlightSortView(holder.sortHotText);
                    if (hotSortOrder.equals("asc,priorOrder")) {
                        holder.hotArrow.showAsc();
                    } else {
                        holder.hotArrow.showDesc();
                    }
                } else {
                    highlightSortView(holder.sortHotText);
                    if (hotSortOrder.equals("asc,priorOrder")) {
                        hotSortOrder = "desc,priorOrder";
                        holder.hotArrow.showDesc();
                    } else {
                        hotSortOrder = "asc,priorOrder";
                        holder.hotArrow.showAsc();
                    }
                }
                // sortType is updated only after the branches above, because they read
                // this.sortType to tell a first tap from a repeated one.
                this.sortType = sortType;
                sortListener.onSortChanged(this.sortType, hotSortOrder);
            }
        }

    }

    /**
     * Binds the top banner carousel: it hides the block when there are no banners, otherwise it
     * sets up the pager, the page indicator, tap routing and the auto-advance timer.
     */
    private void bindHeadBanners(BusinessViewHolder holder) {
        View root = holder.rootView;
        RelativeLayout layout = (RelativeLayout) root.findViewById(R.id.banner_layout);
        if (headBanners.isEmpty()) {
            layout.setVisibility(View.GONE);
        } else {
            // Keeps at most the first 10 banners. This modifies the list passed to the
            // constructor, because the field refers to that same list.
            if (headBanners.size() > 10) {
                ArrayList<NewBanner> realBanners = new ArrayList<>();
                realBanners.addAll(headBanners.subList(0, 10));
                headBanners.clear();
                headBanners.addAll(realBanners);
            }
            layout.setVisibility(View.VISIBLE);

            // The banner height is half the screen width, giving a 2:1 banner; for example a 1080
            // px wide screen gives 540 px.
            layout.getLayoutParams().height = PriceUtils.getScreenWidth(context) / 2;

            final ViewPager pager = (ViewPager) root.findViewById(R.id.head_view_pager);
            pager.setAdapter(new BannerPagerAdapter(context, headBanners));
            final Indicator indicator = (Indicator) root.findViewById(R.id.head_indicator_layout);
            indicator.setCount(headBanners.size());
            // Restores the indicator to the last known page, so a rebind does not jump the dots
            // back to the first page.
            indicator.setCurrentPosition(headPageIndex);
            if (headBanners.size() > 1) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.GONE);
            }
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    headPageIndex = position;
                    indicator.setCurrentPosition(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // onSingleTapConfirmed fires only for a tap that is not part of a double tap, so
            // swipes and double taps do not open a banner.
            final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    int index = pager.getCurrentItem();
                    if (headBanners.size() > 0) {
                        // The modulo turns a pager position that runs past the list back into a
                        // banner index; for example position 7 with 3 banners gives banner 1.
                        index = index % headBanners.size();
                    }
                    NewBanner banner = headBanners.get(index);
                    // Banner types: 1 category (jump 1 opens the all-types screen, otherwise a web
                    // category page for the category id), 2 product detail, 3 custom link, 4 shop.
                    // Other values do nothing on tap.
                    if (banner.getBannerTypes() == 1) {
                        if (banner.getCategory().getJump() == 1) {
                            Intent intent = new Intent(context, ProductAllTypeActivity.class);
                            intent.putExtra("title", banner.getBannerName());
                            context.startActivity(intent);
                        } else {
                            String url = "https://".concat("www.shopfront.example").concat("/mall/platform/category/").concat(banner.getCategory().getId());
                            LinkUtils.openLink(context, url, banner.getBannerName());
                        }
                    } else if (banner.getBannerTypes() == 2) {
                        Intent intent = new Intent(context, ProductDetailActivity.class);
                        intent.putExtra("id", banner.getProduct().getId());
                        context.startActivity(intent);
                    } else if (banner.getBannerTypes() == 3) {

                        LinkUtils.openLink(context, banner.getCustom().getUrlStr(), banner.getBannerName());

                    } else if (banner.getBannerTypes() == 4) {
                        // Shop banners go through an implicit "ixdelin.action.goto" intent whose
                        // scheme is the app_id string. It is started only when some activity
                        // resolves it, so a missing handler does not throw.
                        String uri = context.getString(R.string.app_id).concat("://module.business.shop");
                        Intent intent = new Intent();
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
            pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    gestureDetector.onTouchEvent(motionEvent);
                    // Returning false lets the ViewPager still get every touch, so swiping keeps
                    // working while the detector only watches for taps.
                    return false;
                }
            });

            // Any earlier timer is cancelled before a new one starts, so rebinding the header does
            // not leave two timers advancing the same pager.
            if (headTimer != null) {
                headTimer.cancel();
            }
            // With a single banner there is nothing to rotate, so no timer is started.
            if (headBanners.size() > 1) {
                headTimer = new Timer();
                // Every 5000 ms, after a first wait of 5000 ms, the index is raised on the timer
                // thread, and the page change is posted to the Handler because views may only be
                // changed on their UI thread.
                headTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        headPageIndex = headPageIndex + 1;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                pager.setCurrentItem(headPageIndex);
                            }
                        });

                    }
                }, 5000, 5000);
            }

        }
    }

    /**
     * Works like bindHeadBanners for the middle carousel, with its own pager, indicator, page
     * index and timer, but without the 10-banner limit or the height change.
     */
    private void bindMiddleBanners(BusinessViewHolder holder) {
        View root = holder.rootView;
        RelativeLayout layout = (RelativeLayout) root.findViewById(R.id.middle_banner_layout);
        if (middleBanners.isEmpty()) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);

            final ViewPager pager = (ViewPager) root.findViewById(R.id.middle_head_view_pager);
            pager.setAdapter(new BannerPagerAdapter(context, middleBanners));
            final Indicator indicator = (Indicator) root.findViewById(R.id.middle_head_indicator_layout);
            indicator.setCount(middleBanners.size());
            indicator.setCurrentPosition(middlePageIndex);
            if (middleBanners.size() > 1) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.GONE);
            }
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    middlePageIndex = position;
                    indicator.setCurrentPosition(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    int index = pager.getCurrentItem();
                    if (middleBanners.size() > 0) {
                        // Same wrap of the pager position onto the middle list as in the head
                        // carousel.
                        index = index % middleBanners.size();
                    }
                    NewBanner banner = middleBanners.get(index);
                    if (banner.getBannerTypes() == 1) {
                        if (banner.getCategory().getJump() == 1) {
                            Intent intent = new Intent(context, ProductAllTypeActivity.class);
                            intent.putExtra("title", banner.getBannerName());
                            context.startActivity(intent);
                        } else {
                            String url = "https://".concat("www.shopfront.example").concat("/mall/platform/category/").concat(banner.getCategory().getId());
                            LinkUtils.openLink(context, url, banner.getBannerName());
                        }
                    } else if (banner.getBannerTypes() == 2) {
                        Intent intent = new Intent(context, ProductDetailActivity.class);
                        intent.putExtra("id", banner.getProduct().getId());
                        context.startActivity(intent);
                    } else if (banner.getBannerTypes() == 3) {
                        LinkUtils.openLink(context, banner.getCustom().getUrlStr(), banner.getBannerName());
                    } else if (banner.getBannerTypes() == 4) {
                        // Shop banners here use the same app_id-scheme implicit intent as the head
                        // carousel and are likewise started only when an activity resolves it.
                        String uri = context.getString(R.string.app_id).concat("://module.business.shop");
                        Intent intent = new Intent();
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
            pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    gestureDetector.onTouchEvent(motionEvent);
                    return false;
                }
            });

            // Cancelled before rescheduling for the same reason as headTimer.
            if (middleTimer != null) {
                middleTimer.cancel();
            }
            if (middleBanners.size() > 1) {
                middleTimer = new Timer();
                middleTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        middlePageIndex = middlePageIndex + 1;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                pager.setCurrentItem(middlePageIndex);
                            }
                        });

                    }
                }, 5000, 5000);
            }
        }
    }

    /**
     * Builds the quick-entry block as a pager of 4-column grids with eight entries per page, and
     * hides the block when there are no entries.
     */
    private void bindQuickTypes(BusinessViewHolder holder) {
        View root = holder.rootView;
        RelativeLayout layout = (RelativeLayout) root.findViewById(R.id.product_type_layout);
        if (quickTypes.isEmpty()) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);

            final Indicator indicator = (Indicator) root.findViewById(R.id.product_type_indicator_layout);
            indicator.setBackgroundResource(R.drawable.ic_indicator_primary_color);

            final ViewPager pager = (ViewPager) root.findViewById(R.id.product_type_view_pager);
            final List<GridView> typeViewList = new ArrayList<>();
            // The adapter is attached while typeViewList is still empty; the grids are added below
            // and notifyDataSetChanged at the end makes the pager pick them up.
            GridPagerAdapter pagerAdapter = new GridPagerAdapter(typeViewList);
            pager.setAdapter(pagerAdapter);

            // More than 4 entries need two grid rows of 4 columns, so the pager gets 180 dp; 1 to
            // 4 entries fit one row at 90 dp.
            if (quickTypes.size() > 4) {
                ViewGroup.LayoutParams params = pager.getLayoutParams();
                params.height = PriceUtils.dpToPx(context, 180);
                pager.setLayoutParams(params);
            } else if (quickTypes.size() > 0) {
                ViewGroup.LayoutParams params = pager.getLayoutParams();
                params.height = PriceUtils.dpToPx(context, 90);
                pager.setLayoutParams(params);
            }

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    indicator.setCurrentPosition(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // This detector only passes single taps to the default handling, and with onTouch
            // returning false the grids still get every touch for their own item clicks.
            final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return super.onSingleTapUp(e);
                }
            });
            pager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    gestureDetector.onTouchEvent(motionEvent);
                    return false;
                }
            });
            // eight quick entries per page
            int pageCount = (int) Math.ceil(quickTypes.size() / (float) 8);
            // The dots appear only when there is more than one page; for example 9 entries give
            // ceil(9/8) = 2 pages, while 8 or fewer give one page and a hidden indicator.
            if (pageCount > 1) {
                indicator.setCount(pageCount);
                indicator.setCurrentPosition(0);
            } else {
                indicator.setVisibility(View.GONE);
            }
            for (int i = 0; i < pageCount; i++) {
                final int page = i;
                GridView typeGrid = new GridView(context);
                // Each grid's QuickAdapter gets the whole list plus its page number, and page is
                // copied into a final local so each click listener keeps its own page.
                QuickAdapter adapter = new QuickAdapter(context, quickTypes, page);

                typeGrid.setAdapter(adapter);

                typeGrid.setGravity(Gravity.CENTER);

                typeGrid.setClickable(true);
                typeGrid.setFocusable(true);
                typeGrid.setNumColumns(4);
                typeGrid.setBackgroundColor(context.getResources().getColor(R.color.white));
                typeGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                        // Turns the grid position back into a list index: page 1, item 2 is entry
                        // 8 + 2 = 10.
                        Quick quick = quickTypes.get((page * 8) + i);
                        // Quick type 1 is a category and is logged for analytics with that list
                        // index before it opens. Type 2 opens its custom link, and any other type
                        // does nothing.
                        if (quick.getQuickTypes() == 1) {
                            AnalyticsEvents.logViewProductCategory(context, quick.getCategory().getId(), quick.getQuickName(), true, false, page * 8 + i);
                            if (quick.getCategory().getJump() == 1) {
                                Intent intent = new Intent(context, ProductAllTypeActivity.class);
                                intent.putExtra("title", quick.getQuickName());
                                context.startActivity(intent);
                            } else {
                                String url = "https://".concat("www.shopfront.example").concat("/mall/platform/category/").concat(quick.getCategory().getId());
                                LinkUtils.openLink(context, url, quick.getQuickName());
                            }
                        } else if (quick.getQuickTypes() == 2) {
                            LinkUtils.openLink(context, quick.getCustom().getUrlStr(), quick.getQuickName());

                        }
                    }
                });
                typeViewList.add(typeGrid);
            }
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called with 10 (distance) or 20 (hot) and the matching order string, so the screen can
     * reload the list in that order.
     */
    public interface SortListener {
        void onSortChanged(int sortType, String sortOrder);
    }

    /**
     * One holder type serves every row kind. findViewById gives null for ids missing from the
     * inflated layout, so each row fills only some of these fields, and the binders must touch
     * only the fields of their own row kind.
     */
    public static class BusinessViewHolder extends ProductItemRenderer.ProductViewHolder {
        TextView sortDistanceText;
        ArrowSortView distanceArrow;
        TextView sortHotText;
        ArrowSortView hotArrow;
        RelativeLayout distanceLayout;
        RelativeLayout hotLayout;
        ImageView mallImage;
        TextView mallTitle;
        RatingBar mallRating;
        TextView mallRatingNum;
        TextView mallDeliver;
        TextView mallDistance;

        public BusinessViewHolder(View view) {
            // The parent constructor sets up the product fields and rootView that the product
            // renderer and the header binders use.
            super(view);
            sortDistanceText = (TextView) view.findViewById(R.id.sort_distance);
            distanceArrow = (ArrowSortView) view.findViewById(R.id.asv_distance);
            sortHotText = (TextView) view.findViewById(R.id.sort_hot);
            hotArrow = (ArrowSortView) view.findViewById(R.id.asv_hot);
            distanceLayout = (RelativeLayout) view.findViewById(R.id.rl_distance);
            hotLayout = (RelativeLayout) view.findViewById(R.id.rl_hot);

            mallImage = (ImageView) view.findViewById(R.id.mall_image);
            mallTitle = (TextView) view.findViewById(R.id.mall_title);
            mallRating = (RatingBar) view.findViewById(R.id.mall_rating);
            mallRatingNum = (TextView) view.findViewById(R.id.mall_rating_num);
            mallDeliver = (TextView) view.findViewById(R.id.mall_deliver);
            mallDistance = (TextView) view.findViewById(R.id.mall_distance);
        }
    }
}
