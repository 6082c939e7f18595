/*
 * Stores a save response as the private file's data and reports success with no result.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

import org.json.JSONObject;

class PrivateFileSaveTask extends JsonRequestTask {

    private MLPrivateFile file;


    PrivateFileSaveTask(MLPrivateFile file, MLCallback callback) {
        super(callback);
        this.file = file;

    }

    @Override
    protected void handleResponse(JSONObject response) throws MLException {
        // file is dereferenced without a check, so it must be non-null.
        file.setData(response);
        finishWithResult(callback, null);
    }

}
