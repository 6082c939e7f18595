package com.ixdelin.mobile.module.common.util2;

import android.content.Context;

import java.util.Map;

/**
 * Prices by member level.
 */
public class MemberPriceUtils {

    /** The price for the signed-in user's level when the product has one, else the base price. */
    public static long getMemberPrice(Context context, Map<String, Long> memberPriceMap, long basePrice) {
        Object level = AccountManager.getInstance().getValue(context, "level", "id");
        if (memberPriceMap != null && level != null) {
            Long price = memberPriceMap.get(String.valueOf(level));
            if (price != null) {
                return price;
            }
        }
        return basePrice;
    }
}
