/*
 * Handles a move response by letting the target private file apply the move from the source, then
 * reports success with no result.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

import org.json.JSONObject;

class PrivateFileMoveTask extends JsonRequestTask {

    private MLPrivateFile source;
    private MLPrivateFile target;

    PrivateFileMoveTask(MLPrivateFile source, MLPrivateFile target, MLCallback callback) {
        super(callback);
        this.source = source;
        this.target = target;
    }

    @Override
    protected void handleResponse(JSONObject response) throws MLException {
        // Without a target, the response only triggers the callback.
        if (target != null) {
            target.applyMove(source, response);
        }
        finishWithResult(callback, null);
    }

}
