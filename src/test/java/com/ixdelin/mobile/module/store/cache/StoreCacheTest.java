/*
 * Checks that the shared store cache shows only the stores of the chosen category, every store
 * when the category matches none or is null, and an empty list for an unmatched category once
 * useFiltered is set. The cache is a singleton, so tearDown resets it after each test to keep
 * stores and filters from leaking into the next.
 */
package com.ixdelin.mobile.module.store.cache;

import static org.junit.Assert.assertEquals;

import com.ixdelin.mobile.module.store.models.Store;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class StoreCacheTest {

    private static Store store(String name, String... categoryIds) {
        Store store = new Store();
        store.setName(name);
        // An empty varargs array gives null category ids rather than an empty list, so books
        // belongs to no category at all.
        store.setCategoryIds(categoryIds.length == 0 ? null : Arrays.asList(categoryIds));
        return store;
    }

    @After
    public void tearDown() {
        StoreCache.getInstance().reset();
    }

    @Test
    public void displaysTheStoresOfACategoryOrAllOfThem() {
        StoreCache cache = StoreCache.getInstance();
        Store fruit = store("鲜果小铺", "c1");
        Store noodles = store("老街面馆", "c2");
        Store books = store("城西书店");
        cache.addStores(Arrays.asList(fruit, noodles, books));

        cache.filterByCategory("c2");
        assertEquals(Collections.singletonList(noodles), cache.getDisplayStores());

        // no store in the category: all stores, unless the filter is to be kept
        cache.filterByCategory("c9");
        assertEquals(Arrays.asList(fruit, noodles, books), cache.getDisplayStores());
        cache.useFiltered = true;
        assertEquals(Collections.emptyList(), cache.getDisplayStores());

        cache.filterByCategory(null);
        assertEquals(Arrays.asList(fruit, noodles, books), cache.getDisplayStores());
    }
}
