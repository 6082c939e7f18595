/*
 * Finds child views by id and caches them in a SparseArray kept as the parent view's tag, so
 * repeated lookups skip findViewById.
 */
package com.ixdelin.mobile.module.common.util;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

    public static <T extends View> T findViewCached(View parent, int id){
        // Takes over the parent's tag; a parent whose tag already holds another kind of object
        // fails this cast. A null lookup result is not treated as cached and is searched again on
        // the next call.
        SparseArray<View> viewCache = (SparseArray<View>) parent.getTag();
        if(viewCache == null){
            viewCache = new SparseArray<>();
            parent.setTag(viewCache);
        }
        T child = (T) viewCache.get(id);
        if (child == null) {
            child = (T) parent.findViewById(id);
            viewCache.put(id, child);
        }
        return child;
    }
}
