/*
 * Ends a metadata request: the JSON reply is merged into the given private file, and that same
 * file is handed to the callback.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

import org.json.JSONObject;

class PrivateFileMetaDataTask extends JsonRequestTask {

  private MLPrivateFile privateFile;

  PrivateFileMetaDataTask(MLPrivateFile privateFile, MLCallback callback) {
    super(callback);
    this.privateFile = privateFile;
  }

  @Override
  protected void handleResponse(JSONObject response) throws MLException {
    privateFile.mergeFromServer(response);

    finishWithResult(callback, privateFile);
  }
}
