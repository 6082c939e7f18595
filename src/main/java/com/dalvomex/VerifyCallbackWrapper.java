/*
 * Runs a verification request and reports success when the validated reply has "success" true, or
 * lacks that key and has "number" equal to 1. Any other reply becomes an undefined error for the
 * callback.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLUndefinedException;

import org.json.JSONObject;

class VerifyCallbackWrapper extends RestTask {

    private MLCallback callback;

    VerifyCallbackWrapper(MLCallback callback) {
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
                    // Only the number path marks the current user verified; a "success" reply
                    // finishes without touching the user, and when no user is signed in that step
                    // is skipped.
                    MLUser user = MLUser.getCurrentUser();
                    if (user != null) {
                        user.setVerified(true);
                    }
                    finishWithResult(callback, null);
                    return;
                }
            }
            throw new MLUndefinedException();
        } catch (MLException e) {
            finishWithError(callback, e);
        }
    }


}
