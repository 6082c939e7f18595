/*
 * Marks the target object deleted once a delete response is handled, then reports success with no
 * result.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

import org.json.JSONObject;

class ObjectDeleteTask extends JsonRequestTask {

    private MLObject target;

    ObjectDeleteTask(MLObject target, MLCallback callback) {
        super(callback);
        this.target = target;
    }

    @Override
    protected void handleResponse(JSONObject response) throws MLException {
        // A null target is allowed; then only the callback is notified.
        if (target != null) {
            target.setDeleted(true);
        }
        finishWithResult(callback, null);
    }

}
