/*
 * Pairs an MLRequest with the RestTask that handles its reply, and holds the Handler on which
 * callback work is posted, taken at construction from DalvoMex.callbackThread. invokeCallback runs
 * the RestTask only when shouldDeliver allows. Subclasses override shouldDeliver or validate to
 * hold back delivery or reject replies. completedTask skips the request and calls the user
 * callback directly.
 */
package com.dalvomex;

import android.os.Handler;

import com.dalvomex.exception.MLException;
import com.dalvomex.utils.Validator;

import org.json.JSONObject;

@SuppressWarnings("unused")
class RequestTask {

    public MLRequest request;
    private Handler handler;
    public RestTask callback;

    public static RequestTask create(MLRequest request, RestTask callback) {
        return new RequestTask(request, callback);
    }

    public static <T> RequestTask completedTask(final MLCallback<T> mlCallback, final T result,
                                                final MLException error) {
        // The returned task has no request or RestTask; invoking it calls mlCallback.internalDone
        // with the given result and error, or does nothing when mlCallback is null.
        return new RequestTask(null, null) {

            @Override
            void invokeCallback() {
                if (mlCallback != null) {
                    mlCallback.internalDone(result, error);
                }
            }
        };
    }

    RequestTask(MLRequest request, RestTask callback) {
        this.request = request;
        setCallback(callback);
        setHandler(DalvoMex.callbackThread.getHandler());
    }

    public RequestTask useMainThread() {
        handler = DalvoMex.callbackThread.getHandler();
        return this;
    }

    public RequestTask setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public JSONObject validate(JSONObject response) throws MLException {
        MLException ex = Validator.validate(response);
        if (ex != null) {
            throw ex;
        }
        return response;
    }

    public void setCallback(RestTask callback) {
        this.callback = callback;
        if (callback != null) {
            // Links the RestTask back to this task so it can reach the request and handler.
            callback.setRequest(this);
        }
    }

    public MLRequest getRequest() {
        return request;
    }

    /**
     * Without a handler, the action runs on the calling thread.
     */
    public void runOnCallbackThread(Runnable action) {
        if (handler != null) {
            handler.post(action);
        } else {
            action.run();
        }
    }

    void invokeCallback() {
        if (shouldDeliver() && callback != null) {
            callback.executeTask();
        }
    }

    protected boolean shouldDeliver() {
        return true;
    }
}
