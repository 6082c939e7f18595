/*
 * Keeps mall search keywords in a private SharedPreferences file that maps each keyword to the
 * time it was last saved, and keeps an int layout choice in a second file. saveKeyword overwrites
 * a keyword's timestamp, so searching the same word again moves it to the front instead of adding
 * a copy. getHistory reads every entry, sorts newest first and returns up to ten; it also deletes
 * the older ones from storage, so each read trims the file. clearHistory empties the keyword file
 * only and leaves the layout value alone.
 */
package com.ixdelin.mobile.module.business.cart;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

public class MallSearchHistory {

    /**
     * Returns 0 until setLayout has stored a value.
     */
    public static int getLayout(Context context) {
        return getLayoutPrefs(context).getInt("layout", 0);
    }

    public static void setLayout(Context context, int layout) {
        getLayoutPrefs(context).edit().putInt("layout", layout).commit();
    }

    public static void saveKeyword(Context context, String keyword) {
        long now = System.currentTimeMillis();
        // The keyword is the key, so saving it again replaces its old time rather than adding a
        // second entry.
        getHistoryPrefs(context).edit().putLong(keyword, now).commit();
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
            // Every value this class writes to the history file is a long from saveKeyword, which
            // is what this cast expects.
            historyEntry.timestamp = (Long) entry.getValue();
            sortedEntries.add(historyEntry);
        }
        Collections.sort(sortedEntries, new Comparator<HistoryEntry>() {
            @Override
            public int compare(HistoryEntry lhs, HistoryEntry rhs) {
                // Compares instead of subtracting, so large timestamps cannot overflow; a larger
                // time sorts first, which puts the newest keyword at the front.
                return lhs.timestamp > rhs.timestamp ? -1 : (lhs.timestamp < rhs.timestamp) ? 1 : 0;
            }
        });

        SharedPreferences.Editor removeEditor = prefs.edit();
        for (HistoryEntry entry : sortedEntries) {
            // Example: with 13 stored keywords, the 10 newest are returned and the 3 oldest are
            // queued for removal.
            if (history.size() < 10) {
                history.add(entry.keyword);
            } else {
                removeEditor.remove(entry.keyword);
            }
        }
        // A single commit applies all removals together; it still runs when nothing was queued.
        removeEditor.commit();

        return history;
    }

    public static void clearHistory(Context context) {
        getHistoryPrefs(context).edit().clear().commit();
    }

    private static SharedPreferences getHistoryPrefs(Context context) {
        return context.getSharedPreferences("searchHistoryMall", Context.MODE_PRIVATE);
    }

    private static SharedPreferences getLayoutPrefs(Context context) {
        return context.getSharedPreferences("searchHistoryLayoutMall", Context.MODE_PRIVATE);
    }

    static class HistoryEntry {
        public String keyword;
        public Long timestamp;
    }

}
