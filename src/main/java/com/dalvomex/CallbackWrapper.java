/*
 * Runs a REST request that returns no payload and checks the validated JSON for a success signal
 * before telling the callback. The reply counts as success when "success" is true or, if that key
 * is absent, when "number" equals 1.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLUndefinedException;

import org.json.JSONObject;

class CallbackWrapper extends RestTask {
    private MLCallback callback;

    CallbackWrapper(MLCallback callback) {
        this.callback = callback;
    }

    @Override
    public void executeTask() {
        try {
            JSONObject jsonObject = executeForObject();
            request.validate(jsonObject);
            if (jsonObject.has("success")) {
                if (jsonObject.optBoolean("success")) {
                    finishWithResult(callback, null);
                    return;
                }
            } else if (jsonObject.has("number")) {
                int num = jsonObject.optInt("number");
                if (num == 1) {
                    finishWithResult(callback, null);
                    return;
                }
            }
            // Reached when success is false, when number is not 1, or when neither key exists; the
            // catch below hands this to the callback.
            throw new MLUndefinedException();
        } catch (MLException e) {
            finishWithError(callback, e);
        }
    }
}
