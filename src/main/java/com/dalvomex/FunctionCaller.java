/*
 * POSTs params, encoded with JsonEncoder and JsonOptions, to functions/name, and returns a
 * RequestTask whose JsonResponseTask delivers a result of type T to the callback.
 */
package com.dalvomex;

import com.dalvomex.utils.Validator;

import java.util.Map;

import org.json.JSONObject;

/* package */ class FunctionCaller {

    public static <T> RequestTask callFunction(String name, Map<String, ?> params,
                                               FunctionCallback<T> callback) {
        Validator.assertNotNull(name, "Function name");

        String url = String.format("%s/functions/%s", DalvoMex.baseUrl, name);
        // Null params give a null body; non-null params must encode to a JSONObject, or the cast
        // throws ClassCastException.
        JSONObject jsonParams = params != null ? (JSONObject) JsonEncoder
                .encodeValue(params, JsonOptions.getInstance()) : null;
        MLRequest request = new MLRequest.Builder()
                .url(url)
                .method(1) // POST
                .body(MLRequest.Body.from(jsonParams))
                .headers(MLHeaders.defaultHeaders())
                .build();
        return RequestTask.create(request, new JsonResponseTask<T>(callback));
    }

}
