/*
 * Sends a save request for an MLObject. On a validated reply, the object merges the returned data
 * and the pending field operations before the callback hears of success. On an MLException, the
 * object is told of the failure first and then the callback. A null object skips both object
 * steps.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

import java.util.Map;

import org.json.JSONObject;

class ObjectSaveTask extends RestTask {

    private MLObject object;
    private MLCallback callback;
    Map<String, FieldOp> operations;

    ObjectSaveTask(MLObject object, Map<String, FieldOp> operations, MLCallback callback) {
        this.object = object;
        this.callback = callback;
        this.operations = operations;
    }

    @Override
    public void executeTask() {
        try {
            JSONObject jsonObject = executeForObject();
            JSONObject data = request.validate(jsonObject);
            if (object != null) {
                object.onSaveSuccess(data, operations);
            }
            finishWithResult(callback, null);
            return;
        } catch (MLException e) {
            if (object != null) {
                object.onSaveFailure(e);
            }
            finishWithError(callback, e);
        }
    }
}
