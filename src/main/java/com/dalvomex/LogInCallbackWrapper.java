/*
 * Applies a login reply, together with the pending field changes, to the given user and reports
 * what applyLoginResult returns. preProcess runs first as a subclass hook; if it throws, the
 * callback gets the error and applyLoginResult is not called.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

import java.util.Map;

import org.json.JSONObject;

class LogInCallbackWrapper extends JsonRequestTask {
  protected MLUser user;

  private      Map<String, FieldOp> attributes;

  LogInCallbackWrapper(MLUser user, Map<String, FieldOp> attributes, MLCallback callback) {
    super(callback);
    this.user = user;
    this.attributes = attributes;
  }

  @Override
  protected void handleResponse(JSONObject response) throws MLException {
    preProcess(response);
    finishWithResult(callback, user.applyLoginResult(response, attributes));
  }

  protected void preProcess(JSONObject response) throws MLException{

  }

}
