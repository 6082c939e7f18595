/*
 * Builds count and find requests for the query endpoint of a query's class. Both validate the
 * query, turn it into JSON, and replace the nested "where" object with its JSON text. Count
 * requests also add count 1 and send a limit of -1 as 0. The reply is parsed by a CountTask or by
 * a QueryTask that keeps the query.
 */
package com.dalvomex;

import android.text.TextUtils;

import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

class QueryRequests {

  /**
   * return the count of objects match the {@link MLQuery}.
   */
  public static <T extends MLObject> RequestTask countObjects(final MLQuery<T> query,
                                                              CountCallback callback) {
    Validator.assertNotNull(query, "Query");

    // TextUtils.isEmpty rejects both a null and an empty class name before any URL is built.
    if (TextUtils.isEmpty(query.getClassName())) {
      throw MLExceptionHandler.missingClassName();
    }

    // With apiUrl A and class "Note", this gives "A/classes/Note/query".
    String endPoint = String.format("%s/classes/%s/query", DalvoMex.apiUrl, query.getClassName());

    JSONObject params;
    try {
      params = query.buildQueryJson();
      // A limit of -1 is sent as 0; the caller's query object is left as it was.
      if (query.getLimit() == -1) {
        params.put("limit", 0);
      }
      JSONObject where = params.optJSONObject("where");
      if (where != null) {
        // For example, {"where":{"a":1}} becomes {"where":"{\"a\":1}"}.
        params.put("where", where.toString());
      }
      params.put("count", 1); // for count
    } catch (JSONException e) {
      throw MLExceptionHandler.encodeJsonError("query", e);
    }

    MLRequest request =
            new MLRequest.Builder().url(endPoint).method(1)
                    .body(MLRequest.Body.from(params)).headers(MLHeaders.defaultHeaders())
                    .build();

    // Unlike PrivateFileRequests, the task is built through RequestTask.create instead of the
    // constructor.
    return RequestTask.create(request, new CountTask(callback));
  }

  /**
   * return a list of MLObjects match the {@link MLQuery}.
   */
  public static <T extends MLObject> RequestTask findObjects(final MLQuery<T> query,
                                                             final FindCallback<T> callback) {
    Validator.assertNotNull(query, "Query");
    if (TextUtils.isEmpty(query.getClassName())) {
      throw MLExceptionHandler.missingClassName();
    }

    String endPoint = String.format("%s/classes/%s/query", DalvoMex.apiUrl, query.getClassName());

    JSONObject params = null;
    try {
      params = query.buildQueryJson();
      // The "where" object is replaced in the same way as in countObjects, but no limit or count
      // is added here.
      JSONObject where = params.optJSONObject("where");
      if (where != null) {
        params.put("where", where.toString());
      }

    } catch (JSONException e) {
      throw MLExceptionHandler.encodeJsonError("query", e);
    }

    MLRequest request =
            new MLRequest.Builder().url(endPoint).method(1)
                    .body(MLRequest.Body.from(params))
                    .headers(MLHeaders.defaultHeaders()).build();

    return RequestTask.create(request, new QueryTask(query, callback));
  }
}
