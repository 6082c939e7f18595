/*
 * Sends analytics events for a paid order, but only when payMethod is 1. It logs one order event,
 * then events for each item. Comma-separated categories give one category event per name, plus one
 * detail event tagged with the first name. A single category gives one of each, and an item with
 * no category gives only a detail event with an empty category.
 */
package com.ixdelin.mobile.module.business.cart;

import android.content.Context;
import android.text.TextUtils;

import com.ixdelin.mobile.module.business.models.Order;
import com.ixdelin.mobile.module.common.analytics.AnalyticsEvents;
import com.ixdelin.mobile.module.common.models.Item;

public class OrderReporter {

    public static void report(Context ctx, Order order) {

        if (order != null && order.getPayMethod() == 1) {

            // The fourth amount is total minus real price; for example, 120 - 100 logs 20.
            AnalyticsEvents.logPayOrder(ctx, order.getId(), order.getTotal(), order.getExpress(), order.getTotal() - order.getRealPrice(), "", order.getRealPrice(), order.getPayMethod());

            for (int i = 0; i < order.getItems().size(); i++) {

                Item item = order.getItems().get(i);
                String categories = item.getCategories();
                if (!TextUtils.isEmpty(categories)) {
                    /**
                     * 多个分类
                     * */
                    if (categories.contains(",")) {
                        // split keeps empty entries between commas, so "a,,b" also logs an empty
                        // category, while trailing empty entries are dropped.
                        String[] categoryNames = categories.split(",");
                        for (String category : categoryNames) {
                            // The line amount is unit price times count; for example, 15 * 2 logs
                            // 30.
                            AnalyticsEvents.logPayProductCategory(ctx, order.getId(), item.getProductId(), item.getTitle(), category, item.getPrice(), item.getCount(), item.getPrice() * item.getCount(), 0, "", item.getPrice(), order.getPayMethod());
                        }
                        AnalyticsEvents.logPayOrderDetail(ctx, order.getId(), item.getProductId(), item.getTitle(), categoryNames[0], item.getPrice(), item.getCount(), item.getPrice() * item.getCount(), 0, "", item.getPrice(), order.getPayMethod());
                    } else {
                        AnalyticsEvents.logPayProductCategory(ctx, order.getId(), item.getProductId(), item.getTitle(), categories, item.getPrice(), item.getCount(), item.getPrice() * item.getCount(), 0, "", item.getPrice(), order.getPayMethod());
                        AnalyticsEvents.logPayOrderDetail(ctx, order.getId(), item.getProductId(), item.getTitle(), categories, item.getPrice(), item.getCount(), item.getPrice() * item.getCount(), 0, "", item.getPrice(), order.getPayMethod());
                    }
                } else {
                    AnalyticsEvents.logPayOrderDetail(ctx, order.getId(), item.getProductId(), item.getTitle(), "", item.getPrice(), item.getCount(), item.getPrice() * item.getCount(), 0, "", item.getPrice(), order.getPayMethod());
                }

            }

        }
    }

}
