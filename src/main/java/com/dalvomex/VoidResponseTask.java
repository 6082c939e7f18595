/*
 * Runs a request whose reply is only validated. Once validate passes, the callback gets success
 * with a null result; any MLException goes to the callback as the error.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

import org.json.JSONObject;

class VoidResponseTask extends RestTask {
    private MLCallback callback;

    VoidResponseTask(MLCallback callback) {
        this.callback = callback;
    }

    @Override
    public void executeTask() {
        try {
            JSONObject jsonObject = executeForObject();
            request.validate(jsonObject);
            finishWithResult(callback, null);
        } catch (MLException e) {
            finishWithError(callback, e);
        }
    }
}
