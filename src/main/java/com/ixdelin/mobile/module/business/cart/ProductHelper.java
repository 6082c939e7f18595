/*
 * Small static helpers over Product: one turns categories into their names, and two test a
 * product's panic promotion against the current clock. The promotion fields are compared with
 * System.currentTimeMillis(), so begin and end are read as epoch milliseconds.
 */
package com.ixdelin.mobile.module.business.cart;

import com.ixdelin.mobile.module.common.models.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductHelper {

    public static List<String> getCategoryNames(List<Product.Category> categories) {
        // A null input gives null, and an empty list gives an empty list.
        List<String> names = null;
        if (categories != null) {
            names = new ArrayList<>();
            for (Product.Category c : categories) {
                names.add(c.getName());
            }
        }
        return names;
    }

    public static boolean isPanicAvailable(Product product) {
        long now = System.currentTimeMillis();
        // Both window bounds are exclusive: a time equal to begin or end fails. Compared with
        // isPanicRunning, it also needs panic type 1 and a count above zero.
        return product.isPanicSwitch() && product.getPromotionType() == 0 && product.getPanicType() == 1 && product.getPanicCount() > 0 && product.getPanicStatus() != 2 && (now > product.getPanicBegin() && now < product.getPanicEnd());
    }

    public static boolean isPanicRunning(Product product) {
        long now = System.currentTimeMillis();
        // Same switch, promotion type, status and window checks as isPanicAvailable but without
        // type and count, so any product that is available is also running.
        return product.isPanicSwitch() && product.getPromotionType() == 0 && product.getPanicStatus() != 2 && (now > product.getPanicBegin() && now < product.getPanicEnd());
    }

}
