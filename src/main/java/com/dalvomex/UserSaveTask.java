/*
 * Handles the reply to a user save. A subclass hook first sees the JSON and may reject it, then
 * the user applies the reply together with the pending field operations, and the callback gets
 * success.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

import java.util.Map;

import org.json.JSONObject;

class UserSaveTask extends JsonRequestTask {

    private MLUser user;
    private Map<String, FieldOp> operations;

    UserSaveTask(MLUser user, Map<String, FieldOp> operations, MLCallback callback) {
        super(callback);
        this.user = user;
        this.operations = operations;
    }

    @Override
    protected void handleResponse(JSONObject jsonObject) throws MLException {
        beforeSave(jsonObject);
        user.applyLoginResult(jsonObject, operations);
        finishWithResult(callback, null);
    }

    /**
     * Empty by default; throwing here skips both the user update and the success callback.
     */
    protected void beforeSave(JSONObject jsonObject) throws MLException {
    }
}
