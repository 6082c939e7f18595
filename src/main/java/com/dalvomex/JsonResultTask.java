/*
 * Passes the parsed JSON reply to the callback unchanged, the same as JsonCallbackTask does.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

import org.json.JSONObject;

class JsonResultTask extends JsonRequestTask {

  JsonResultTask(MLCallback<JSONObject> callback) {
    super(callback);
  }

  @Override
  protected void handleResponse(JSONObject response) throws MLException {
    finishWithResult(callback, response);
  }
}
