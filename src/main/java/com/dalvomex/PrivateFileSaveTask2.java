package com.dalvomex;

import com.dalvomex.exception.MLException;

import org.json.JSONObject;

class PrivateFileSaveTask2 extends JsonRequestTask {

  private MLPrivateFile privateFile;

  PrivateFileSaveTask2(MLPrivateFile privateFile, MLCallback callback) {
    super(callback);
    this.privateFile = privateFile;
  }

  @Override
  protected void handleResponse(JSONObject response) throws MLException {
    privateFile.mergeFromServer(response);

    finishWithResult(callback, privateFile);
  }
}
