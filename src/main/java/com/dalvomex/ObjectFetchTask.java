/*
 * Ends a fetch: the JSON reply is merged into the given object, which is then passed to the
 * callback as the result.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

import org.json.JSONObject;

class ObjectFetchTask extends JsonRequestTask {

  private MLObject mlObject;

  ObjectFetchTask(MLObject mlObject, MLCallback callback) {
    super(callback);
    this.mlObject = mlObject;
  }

  @Override
  protected void handleResponse(JSONObject response) throws MLException {
    mlObject.mergeFromServer(response);
    finishWithResult(callback, mlObject);
  }
}
