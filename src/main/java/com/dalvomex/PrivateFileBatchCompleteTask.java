/*
 * Reads a batch completion response for private files. When "is_all_completed" is true, the
 * callback gets no result. Otherwise it gets the "completed_paths" array together with a
 * batchFailed error.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLExceptionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PrivateFileBatchCompleteTask extends RestTask {

    private MLCallback<JSONArray> callback;


    PrivateFileBatchCompleteTask(MLCallback<JSONArray> callback) {
        this.callback = callback;

    }

    @Override
    public void executeTask() {
        try {
            JSONObject jsonObject = executeForObject();
            request.validate(jsonObject);
            boolean isAllCompleted = jsonObject.getBoolean("is_all_completed");
            // Both keys are required, so a missing "completed_paths" throws even when everything
            // completed.
            JSONArray completedPaths = jsonObject.getJSONArray("completed_paths");

            if (isAllCompleted) {
                finishWithResult(callback, null);
            } else {
                // finish delivers the partial result and the error in one call, unlike
                // finishWithError.
                finish(callback, completedPaths, MLExceptionHandler.batchFailed());
            }
        } catch (MLException e) {
            finishWithError(callback, e);
        } catch (JSONException e) {
            throw MLExceptionHandler.parseJsonError(e);
        }
    }
}
