/*
 * Fetches a JSON array over REST and wraps it in an MLCloudConfig for the callback; any
 * MLException from the request goes to the callback unchanged.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLExceptionHandler;

import org.json.JSONArray;

class CloudConfigTask extends RestTask {
    private MLCallback<MLCloudConfig> callback;

    CloudConfigTask(MLCallback<MLCloudConfig> callback) {
        this.callback = callback;
    }

    @Override
    public void executeTask() {
        try {
            JSONArray jsonArray = executeForArray();
            // A null or empty array is reported as not found rather than as an empty config.
            if (jsonArray != null && jsonArray.length() != 0) {
                MLCloudConfig cloudConfig = new MLCloudConfig(jsonArray);
                finishWithResult(callback, cloudConfig);
            } else {
                finishWithError(callback, MLExceptionHandler.notFound("MLCloudConfig"));
            }

        } catch (MLException e) {
            finishWithError(callback, e);
        }
    }
}
