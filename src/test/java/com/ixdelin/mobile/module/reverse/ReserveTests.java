package com.ixdelin.mobile.module.reverse;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixdelin.mobile.module.reverse.model.ReserveOrder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Test help for the reservation screens: a signed-in user, orders for a day's slots, laying a screen out. */
public final class ReserveTests {

    private ReserveTests() {
    }

    public static void signIn(Context context, String userId, String token) {
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("user_info", "{\"id\":\"" + userId + "\",\"token\":\"" + token + "\",\"phone\":\"13900000000\"}")
                .commit();
    }

    /** Lays the whole screen out at once (up to 8000 pixels tall), so every row is bound. */
    public static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
    }

    public static String tomorrow() {
        return day(1);
    }

    /** The day that many days from today, "yyyy-MM-dd". */
    public static String day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    /** An order of the seeded item for tomorrow's slot starting at startOffset. */
    public static ReserveOrder order(String itemId, int reserveType, long payMoney, long startOffset) {
        ReserveOrder order = new ReserveOrder();
        order.setItemId(itemId);
        order.setReserveType(reserveType);
        order.setPayMoney(payMoney);
        order.setReserveDate(tomorrow());
        order.setStartOffset(startOffset);
        order.setEndOffset(startOffset + 3600);
        return order;
    }
}
