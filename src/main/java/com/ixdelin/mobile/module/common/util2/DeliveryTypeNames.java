/*
 * Maps a numeric delivery type code to its localized label from string resources; codes 0 to 5, -1
 * and -10 have labels.
 */
package com.ixdelin.mobile.module.common.util2;

import android.content.Context;

import com.ixdelin.mobile.module.common.R;

public class DeliveryTypeNames {

    public static String getDeliveryTypeName(Context context, int deliveryType) {
        String result = "";
        // Any code not listed, such as 6, matches no case, so the empty string set above is
        // returned.
        switch (deliveryType) {
            case 0:
                result = context.getString(R.string.activity_order_confirm_express);
                break;
            case 2:
                result = context.getString(R.string.activity_order_confirm_common);
                break;
            case 1:
                result = context.getString(R.string.activity_order_confirm_ems);
                break;
            case -10:
                result = context.getString(R.string.activity_order_confirm_free);
                break;
            case 5:
                result = context.getString(R.string.activity_order_confirm_self_fetch);
                break;
            case -1:
                result = context.getString(R.string.activity_detail_address_choose_not_support);
                break;
            case 4:
                // 送货上门
                result = context.getString(R.string.activity_order_confirm_deliver_home);
                break;
            case 3:
                // 统一配送
                result = context.getString(R.string.bbc_frag_cart_pager_title_deliver);
                break;
        }
        return result;
    }

}
