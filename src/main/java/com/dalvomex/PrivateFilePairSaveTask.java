/*
 * After the request succeeds, copies state from the source file into the target using the reply,
 * then reports a null result. With no target, the reply is ignored and only the null result is
 * sent.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

import org.json.JSONObject;

class PrivateFilePairSaveTask extends JsonRequestTask {

  private MLPrivateFile sourceFile;
  private MLPrivateFile targetFile;

  PrivateFilePairSaveTask(MLPrivateFile sourceFile,
                          MLPrivateFile targetFile,
                          MLCallback callback) {
    super(callback);
    this.sourceFile = sourceFile;
    this.targetFile = targetFile;
  }

  @Override
  protected void handleResponse(JSONObject response) throws MLException {

    if (targetFile != null) {
      targetFile.copyFrom(sourceFile, response);
    }

    finishWithResult(callback, null);
  }
}
