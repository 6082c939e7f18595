/*
 * Holds one process-wide set of lists: all stores, a filtered subset and categories, reached
 * through getInstance. Callers fill stores and categories, derive the subset with filterByCategory
 * or addFilteredStore, and read getDisplayStores, whose choice depends on useFiltered.
 */
package com.ixdelin.mobile.module.store.cache;

import com.ixdelin.mobile.module.store.models.Store;
import com.ixdelin.mobile.module.store.models.StoreCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache of all stores and filtered stores
 */
public class StoreCache {

    private static StoreCache instance;

    private List<Store> stores = new ArrayList<>();
    private List<Store> filteredStores = new ArrayList<>();
    private List<StoreCategory> categories = new ArrayList<>();

    /**
     * whether to use the filtered stores or not
     */
    public boolean useFiltered;

    /**
     * Creates the single instance on the first call; later calls return the same object and the
     * same lists.
     */
    public static StoreCache getInstance() {
        if (instance == null) {
            instance = new StoreCache();
        }
        return instance;
    }

    private StoreCache() {
    }

    public void addFilteredStore(Store store) {
        filteredStores.add(store);
    }

    /**
     * Rebuilds the subset from stores. A null id keeps every store; otherwise only stores whose id
     * list contains it are kept, so stores with no ids are dropped.
     */
    public void filterByCategory(String cateId) {
        filteredStores.clear();

        for (Store store : stores) {
            if (cateId == null || (store.getCategoryIds() != null && store.getCategoryIds().contains(cateId))) {
                filteredStores.add(store);
            }
        }
    }

    public void addStores(List<Store> newStores) {
        stores.addAll(newStores);
    }

    /**
     * Categories survive a reset.
     */
    public void reset() {
        clearStores();
        clearFilteredStores();
        useFiltered = false;
    }

    public void addCategories(List<StoreCategory> categories) {
        this.categories.addAll(categories);
    }

    public void clearStores() {
        stores.clear();
    }

    public void clearCategories() {
        categories.clear();
    }

    /**
     * Returns the live list, so changes made by callers show up in the cache.
     */
    public List<Store> getStores() {
        return stores;
    }

    public List<StoreCategory> getCategories() {
        return categories;
    }

    public void clearFilteredStores() {
        filteredStores.clear();
    }

    public List<Store> getFilteredStores() {
        return filteredStores;
    }

    public List<Store> getDisplayStores() {
        // With useFiltered set, the filtered list is returned even when empty. Otherwise it falls
        // back to all stores only while the filtered list is empty: an empty subset yields stores,
        // and a non-empty one yields the subset.
        return useFiltered ? filteredStores : filteredStores.isEmpty() ? stores : filteredStores;
    }

}
