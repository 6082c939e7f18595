/*
 * Runs a request that returns a JSON array and walks its entries, with subclasses hooking in
 * through validate, isSizeValid, onItem and onAllSucceeded. An entry with an "error" key marks the
 * batch as failed, but the loop goes on, so onItem still runs for the later good entries. The
 * callback then gets either one batchFailed error or the onAllSucceeded handling. Parse, size and
 * validation errors all reach the callback as MLException.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLExceptionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BatchTask extends RestTask {

  protected MLCallback callback;

  BatchTask(MLCallback callback) {
    this.callback = callback;
  }

  void onItem(int index, JSONObject jsonObject) {
  }

  void onAllSucceeded(JSONArray results) {
  }

  boolean isSizeValid(int size) {
    return true;
  }

  @Override
  public void executeTask() {
    boolean hasFailed = false;
    try {
      JSONArray result = executeForArray();
      try {
        validate(result);
      } catch (MLException e) {
        finishWithError(callback, e);
        return;
      }
      int length = result.length();
      // The base version accepts any size; a false result throws batchResultSizeNotMatch, which
      // the outer catch sends to the callback.
      if (!isSizeValid(length)){
        throw MLExceptionHandler.batchResultSizeNotMatch();
      }
      // Without a callback no entry is walked, so onItem and onAllSucceeded never run.
      if (callback != null) {
        for (int i = 0; i < length; i++) {
          try {
            JSONObject jsonObject = result.getJSONObject(i);
            if (jsonObject.has("error")) {
              hasFailed = true;
              continue;
            }
            onItem(i, jsonObject);
          } catch (JSONException e) {
            throw MLExceptionHandler.parseJsonError(e);
          }
        }
        if (hasFailed) {
          finishWithError(callback, MLExceptionHandler.batchFailed());
        } else {
          onAllSucceeded(result);
        }
      }
    } catch (MLException e) {
      finishWithError(callback, e);
    }
  }

  void validate(JSONArray results) throws MLException {
  }
}
