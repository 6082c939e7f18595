/*
 * Runs a request for a JSON object, validates and parses the reply, and gives it to
 * handleResponse, which subclasses override to report a result. The base handleResponse reports
 * nothing, and any MLException goes to the callback.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

import org.json.JSONObject;

class JsonRequestTask extends RestTask {

  protected MLCallback callback;

  JsonRequestTask(MLCallback<?> callback) {
    this.callback = callback;
  }

  protected void handleResponse(JSONObject response) throws MLException {

  }

  @Override
  public void executeTask() {
    try {
      JSONObject res = executeForObject();
      handleResponse(ResponseParser.parse(request.validate(res)));
    } catch (MLException e) {
      finishWithError(callback, e);
    }
  }
}
