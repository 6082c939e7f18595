/*
 * Builds the reservation cancel or change policy text from the cancel flag. A flag of 0 or 1 gives
 * a fixed string, 2 formats the change time limit in the largest unit that divides it evenly, and
 * any other value returns an empty string.
 */
package com.ixdelin.mobile.module.reverse.adapter2;

import android.content.Context;

import com.ixdelin.mobile.module.reverse.R;

public class ReserveStatusText {

    public static String getStatusText(Context context, int cancelAble, long changeTimesLimit, int changeWindowTimes, long changeWindowLimit) {
        String statusString = "";
        if (cancelAble == 0) {
            statusString = context.getResources().getString(R.string.activity_reserve_not_cancel);
        }else if(cancelAble == 1){
            statusString = context.getResources().getString(R.string.activity_reserve_cancel);
        }
        else if (cancelAble == 2) {
            // the limit is in minutes: shown as days, hours or minutes when it divides evenly
            if (changeTimesLimit % (24 * 60) == 0) {
                // A limit of 2880 divides by 1440, so it is shown as 2 days; a limit of 0 also
                // lands here and shows 0 days.
                statusString = String.format(
                        context.getResources().getString(R.string.activity_reserve_change_time_day_rang),
                        String.valueOf(changeTimesLimit / 24 / 60));
            } else if (changeTimesLimit % 60 == 0) {
                // Reached only when the limit is not whole days: 120 gives 2 hours.
                statusString = String.format(
                        context.getResources().getString(R.string.activity_reserve_change_time_hour_rang),
                        String.valueOf(changeTimesLimit / 60));
            } else {
                // Any other limit, such as 90, is shown as that many minutes.
                statusString = String.format(
                        context.getResources().getString(R.string.activity_reserve_change_time_rang),
                        String.valueOf(changeTimesLimit));
            }
        }

        return statusString;
    }
}
