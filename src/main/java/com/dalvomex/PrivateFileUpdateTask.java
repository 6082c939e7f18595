/*
 * Passes an update response to the private file's applyUpdate and reports success with no result.
 * A null file is skipped.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

import org.json.JSONObject;

class PrivateFileUpdateTask extends JsonRequestTask {

    private MLPrivateFile file;

    PrivateFileUpdateTask(MLPrivateFile file, MLCallback callback) {
        super(callback);
        this.file = file;
    }

    @Override
    protected void handleResponse(JSONObject response) throws MLException {
        if (file != null) {
            file.applyUpdate(response);
        }
        finishWithResult(callback, null);
    }

}
