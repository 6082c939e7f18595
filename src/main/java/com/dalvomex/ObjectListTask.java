/*
 * Batch task that marks each listed object deleted as its result arrives, then reports success
 * without a result.
 */
package com.dalvomex;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ObjectListTask<T extends MLObject> extends BatchTask {

    private List<T> items;

    ObjectListTask(List<T> items, MLCallback callback) {
        super(callback);
        this.items = items;
    }

    @Override
    void onItem(int index, JSONObject result) {
        // index must be a position in items; isSizeValid checks that the batch answered once per
        // item.
        MLObject object = items.get(index);
        object.setDeleted(true);
    }

    @Override
    void onAllSucceeded(JSONArray results) {
        finishWithResult(callback, null);
    }

    @Override
    boolean isSizeValid(int size) {
        return items.size() == size;
    }

}
