/*
 * Keeps reserve search keywords in the private file "reserveSearchHistory" as keyword-to-timestamp
 * pairs, and an int layout choice in "reserveHistoryLayout". Saving a keyword stamps it with the
 * current time, and saving it again replaces the stamp instead of duplicating it. getHistory
 * returns up to ten keywords, newest first, and deletes the older entries from the file as it
 * reads. clearHistory wipes the keywords but not the layout.
 */
package com.ixdelin.mobile.module.business.cart;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

public class ReserveSearchHistory {

    /**
     * Defaults to 0 when no layout has been stored.
     */
    public static int getLayout(Context context) {
        return getLayoutPrefs(context).getInt("layout", 0);
    }

    public static void setLayout(Context context, int layout) {
        getLayoutPrefs(context).edit().putInt("layout", layout).commit();
    }

    public static void saveKeyword(Context context, String keyword) {
        // Using the keyword as the key means a repeat search moves to the front rather than
        // appearing twice.
        getHistoryPrefs(context).edit().putLong(keyword, System.currentTimeMillis()).commit();
    }

    public static ArrayList<String> getHistory(Context context) {
        ArrayList<String> history = new ArrayList<>();
        SharedPreferences prefs = getHistoryPrefs(context);
        Map<String, ?> map = prefs.getAll();
        if (map == null || map.isEmpty()) return history;
        Set<? extends Map.Entry<String, ?>> entries = map.entrySet();
        if (entries.isEmpty()) return history;

        ArrayList<HistoryEntry> sortedEntries = new ArrayList<>();
        for (Map.Entry<String, ?> entry : entries) {
            HistoryEntry historyEntry = new HistoryEntry();
            historyEntry.keyword = entry.getKey();
            // The cast relies on the history file holding only longs, which is all saveKeyword
            // writes.
            historyEntry.timestamp = (Long) entry.getValue();
            sortedEntries.add(historyEntry);
        }
        Collections.sort(sortedEntries, new Comparator<HistoryEntry>() {
            @Override
            public int compare(HistoryEntry lhs, HistoryEntry rhs) {
                // A larger timestamp sorts earlier, so the newest keyword comes first; equal times
                // compare as 0.
                return lhs.timestamp > rhs.timestamp ? -1 : (lhs.timestamp < rhs.timestamp) ? 1 : 0;
            }
        });

        SharedPreferences.Editor removeEditor = prefs.edit();
        for (HistoryEntry entry : sortedEntries) {
            // Example: with 12 stored entries, the first 10 after sorting are returned and the 2
            // oldest are removed.
            if (history.size() < 10) {
                history.add(entry.keyword);
            } else {
                removeEditor.remove(entry.keyword);
            }
        }
        // All removals go into one commit, which runs even when the list was ten or fewer.
        removeEditor.commit();

        return history;
    }

    public static void clearHistory(Context context) {
        getHistoryPrefs(context).edit().clear().commit();
    }

    private static SharedPreferences getHistoryPrefs(Context context) {
        return context.getSharedPreferences("reserveSearchHistory", Context.MODE_PRIVATE);
    }

    private static SharedPreferences getLayoutPrefs(Context context) {
        return context.getSharedPreferences("reserveHistoryLayout", Context.MODE_PRIVATE);
    }

    static class HistoryEntry {
        public String keyword;
        public Long timestamp;
    }

}
