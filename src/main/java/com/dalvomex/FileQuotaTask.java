/*
 * Reads fileNum and fileCap from the reply and passes them to the callback as a pair, with 0 for
 * any missing or non-numeric field.
 */
package com.dalvomex;

import android.support.v4.util.Pair;

import com.dalvomex.exception.MLException;

import org.json.JSONObject;

class FileQuotaTask extends JsonRequestTask {

  FileQuotaTask(MLCallback<Pair<Integer, Long>> callback) {
    super(callback);
  }

  @Override
  protected void handleResponse(JSONObject response) throws MLException {
    int fileNum = response.optInt("fileNum");
    long fileCap = response.optLong("fileCap");
    finishWithResult(callback,
                     new Pair<>(fileNum, fileCap));
  }
}
