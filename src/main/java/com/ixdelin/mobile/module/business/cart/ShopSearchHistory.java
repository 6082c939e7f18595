/*
 * Keeps shop search keywords in the private file "shopSearchHistory", each mapped to the time it
 * was last saved. saveKeyword writes or refreshes that time, getHistory returns up to ten keywords
 * newest first and deletes any older entries from the file, and clearHistory removes all of them.
 */
package com.ixdelin.mobile.module.business.cart;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

public class ShopSearchHistory {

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
            // The history file holds only longs from saveKeyword, which this cast depends on.
            historyEntry.timestamp = (Long) entry.getValue();
            sortedEntries.add(historyEntry);
        }
        Collections.sort(sortedEntries, new Comparator<HistoryEntry>() {
            @Override
            public int compare(HistoryEntry lhs, HistoryEntry rhs) {
                // Descending by time, so the newest keyword comes first; comparing avoids the
                // overflow that subtracting longs could cause.
                return lhs.timestamp > rhs.timestamp ? -1 : (lhs.timestamp < rhs.timestamp) ? 1 : 0;
            }
        });

        SharedPreferences.Editor removeEditor = prefs.edit();
        for (HistoryEntry entry : sortedEntries) {
            // Example: 11 entries give the 10 newest, and the oldest one is removed from storage.
            if (history.size() < 10) {
                history.add(entry.keyword);
            } else {
                removeEditor.remove(entry.keyword);
            }
        }
        // One commit applies every removal, so reading the history also trims the file to ten.
        removeEditor.commit();

        return history;
    }

    public static void saveKeyword(Context context, String keyword) {
        long now = System.currentTimeMillis();
        // Saving an existing keyword replaces its time instead of adding a duplicate.
        getHistoryPrefs(context).edit().putLong(keyword, now).commit();
    }

    public static void clearHistory(Context context) {
        getHistoryPrefs(context).edit().clear().commit();
    }

    private static SharedPreferences getHistoryPrefs(Context context) {
        return context.getSharedPreferences("shopSearchHistory", Context.MODE_PRIVATE);
    }

    static class HistoryEntry {
        public String keyword;
        public Long timestamp;
    }

}
