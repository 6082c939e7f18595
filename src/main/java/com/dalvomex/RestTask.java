/*
 * Base for tasks that execute a request and report to an MLCallback. A task is bound to its
 * RequestTask through setRequest, which must happen before any executeFor* call because those read
 * request.request. Each executeFor* runs the request on a fresh MLClient, parses the body into the
 * wanted type, logs the request and response, and turns parse failures into MLException.
 * Subclasses implement executeTask and end by calling finishWithResult or finishWithError, which
 * deliver on the request's callback thread.
 */
package com.dalvomex;

import android.text.TextUtils;
import android.util.Log;

import com.dalvomex.exception.MLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class RestTask {

    /**
     * Set by setRequest; it also decides which thread finish delivers on.
     */
    protected RequestTask request;

    /**
     * Does nothing here; subclasses may override it.
     */
    void cancel() {
    }

    <T> void finishWithError(final MLCallback<T> callback, MLException e) {
        finish(callback, null, e);
    }

    <T> void finishWithResult(final MLCallback<T> callback, T t) {
        finish(callback, t, null);
    }

    <T> void finish(final MLCallback<T> callback, final T t, final MLException e) {
        // A null callback drops the outcome. With no bound request, the callback runs
        // synchronously on the current thread.
        if (callback != null) {
            if (request == null) {
                callback.internalDone(t, e);
            } else {
                request.runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.internalDone(t, e);
                    }
                });
            }
        }
    }

    public void setRequest(RequestTask request) {
        this.request = request;
    }

    abstract void executeTask();

    protected String executeForString() throws MLException {
        MLClient client = MLClient.newClient();
        MLResponse response = client.execute(request.request);
        String responseString;
        // On a parse failure only the request is logged, not the response.
        try {
            responseString = response.parseResponse(String.class);
            logRequest(request);
            logResponse(response.getStatusCode(), responseString);
            return responseString;
        } catch (JSONException e) {
            logRequest(request);
            throw new MLException("Unable to parse the response as String.\n" + e.getMessage());
        }
    }

    protected JSONArray executeForArray() throws MLException {
        MLClient client = MLClient.newClient();
        MLResponse response = client.execute(request.request);

        JSONArray resultArray;
        try {
            resultArray = response.parseResponse(JSONArray.class);
            logRequest(request);
            logResponse(response.getStatusCode(), resultArray.toString());
            return resultArray;
        } catch (JSONException e) {
            // The raw body is logged as text on failure, so the log shows what could not be
            // parsed.
            logRequest(request);
            logResponse(response.getStatusCode(), response.getResponseAsString());
            throw new MLException("Unable to parse the response as JSONArray.\n" + e.getMessage());
        }
    }

    protected JSONObject executeForObject() throws MLException {
        MLClient client = MLClient.newClient();
        MLResponse response = client.execute(request.request);

        JSONObject resultObject;
        try {
            resultObject = response.parseResponse(JSONObject.class);
            logRequest(request);
            logResponse(response.getStatusCode(), resultObject.toString());
            return resultObject;
        } catch (JSONException e) {
            logRequest(request);
            logResponse(response.getStatusCode(), response.getResponseAsString());
            throw new MLException("Unable to parse the response as JSONObject.\n" + e.getMessage());
        }
    }


    private void logResponse(int code, String result) {
        // Logging runs only when the level is below Log.DEBUG, such as Log.VERBOSE. A
        // 1000-character response is logged as its first 400 characters.
        if (DalvoMex.getLogLevel() < Log.DEBUG) {
            MLLog.d(TAG, "Response Code:" + code + "\n");
            MLLog.d(TAG, "Receive Response {\n");
            if (TextUtils.isEmpty(result)) {
                MLLog.d(TAG, "}");
            } else {
                // long responses are cut to their first 400 characters
                if (result.length() > 400) {
                    MLLog.d(TAG, "\n\tresponse=" + result.substring(0, 400));
                    MLLog.d(TAG, "\n}");
                } else {
                    MLLog.d(TAG, "\n\tresponse=" + result);
                    MLLog.d(TAG, "\n}");
                }
            }
        }
    }

    private void logRequest(RequestTask requestTask) {
        if (DalvoMex.getLogLevel() < Log.DEBUG) {
            MLRequest mlRequest = requestTask.request;
            MLLog.d(TAG, "Send Request {\n");
            MLLog.d(TAG, "\turl=" + mlRequest.getUrl().toString());
            MLLog.d(TAG, "\n\tmethod=" + mlRequest.getMethodAsString());
            MLLog.d(TAG, "\n\tbody=" + mlRequest.getBodyAsString());
            MLLog.d(TAG, "\n}");
        }

    }

    private static final String TAG = "ML[RestTask]";

}
