/*
 * Runs a batch save request and pairs the returned JSON array with the saved objects and their
 * pending field operations by index. An entry that is non-null and has no "errorCode" is merged
 * into its object. Any other entry marks the batch as failed, and the callback then gets one error
 * wrapping the whole response array. If the response size differs from the object count, the task
 * stops before any merge.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLExceptionHandler;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BatchObjectSaveTask extends RestTask {

    /**
     * Objects in the order the server answers; operations.get(i) must hold the operations that
     * were sent for objects.get(i).
     */
    private List<? extends MLObject> objects;

    private List<Map<String, FieldOp>> operations;

    private MLCallback callback;

    BatchObjectSaveTask(
            List<? extends MLObject> objects,
            List<Map<String, FieldOp>> operations,
            MLCallback callback) {
        this.objects = objects;
        this.operations = operations;
        this.callback = callback;
    }

    @Override
    public void executeTask() {
        try {
            JSONArray responseArray = executeForArray();
            int length = responseArray.length();

            if (length != objects.size()) {
                MLLog.d("Expected size is " + objects.size() + ", actual size is " + length);
                throw MLExceptionHandler.batchResultSizeNotMatch();
            }

            boolean allSucceed = true;
            for (int i = 0; i < length; i++) {
                MLObject object = objects.get(i);
                // Successful entries are merged even when others fail. For [{...},
                // {"errorCode":...}, null], only object 0 is merged, and the callback still gets
                // batchFailed.
                if (responseArray.isNull(i)) {
                    allSucceed = false;
                } else {
                    JSONObject response = responseArray.getJSONObject(i);
                    if (response.has("errorCode")) {
                        allSucceed = false;
                    } else {
                        object.mergeAfterSave(response, operations.get(i));
                    }
                }
            }
            // With no callback the merges still happen, but no outcome is reported.
            if (null != callback) {
                if (allSucceed) {
                    finishWithResult(callback, null);
                } else {
                    JSONObject errors = new JSONObject();
                    errors.put("errors", responseArray);
                    finishWithError(callback, MLExceptionHandler.batchFailed(errors.toString()));
                }
            }
        } catch (MLException e) {
            finishWithError(callback, e);

        } catch (JSONException e) {
            // JSON errors, such as an entry that is not an object, are rethrown instead of being
            // handed to the callback.
            throw MLExceptionHandler.parseJsonError(e);

        }
    }
}
