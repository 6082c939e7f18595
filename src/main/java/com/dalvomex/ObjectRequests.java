/*
 * Turns MLObject work into RequestTasks against the classes and batch endpoints: single delete,
 * fetch and save, and batch delete and save of up to 50 objects. Each method first checks that
 * objects are non-null and have a class name, plus an object id where the URL needs one, throwing
 * from MLExceptionHandler before any request is built. Saves send the pending field operations
 * encoded with SavedPointerEncoder and hand the same operation maps to the task that applies the
 * reply. The delete and save tasks override validate so that a reply with number equal to 0 fails.
 */
package com.dalvomex;

import android.text.TextUtils;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.utils.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class ObjectRequests {

    public static RequestTask delete(MLObject object, DeleteCallback callback) {
        Validator.assertNotNull(object, "Object");
        if (TextUtils.isEmpty(object.getClassName())) {
            throw MLExceptionHandler.missingClassName();
        }
        if (TextUtils.isEmpty(object.getObjectId())) {
            throw MLExceptionHandler.missingObjectId();
        }

        // Runs only after both checks pass, so a rejected object is left as it was.
        object.prepareDelete();

        String url = String.format("%s/classes/%s/%s", DalvoMex.baseUrl,
                object.getClassName(), object.getObjectId());

        MLRequest request = new MLRequest.Builder()
                .url(url)
                .method(3) // DELETE
                .headers(MLHeaders.defaultHeaders())
                .build();

        return new RequestTask(request, new ObjectDeleteTask(object, callback)) {

            @Override
            public JSONObject validate(JSONObject response) throws MLException {
                JSONObject json = super.validate(response);
                // A reply with number 0 is reported as deleteFailed; a reply without a number
                // field passes unchanged.
                if (response.has("number") && response.optInt("number") == 0) {
                    throw MLExceptionHandler.deleteFailed();
                }

                return json;
            }
        };
    }

    public static <T extends MLObject> RequestTask get(T object, GetCallback<T> callback) {
        Validator.assertNotNull(object, "Object");
        if (TextUtils.isEmpty(object.getClassName())) {
            throw MLExceptionHandler.missingClassName();
        }
        if (TextUtils.isEmpty(object.getObjectId())) {
            throw MLExceptionHandler.missingObjectId();
        }

        String url = String.format("%s/classes/%s/%s", DalvoMex.baseUrl,
                object.getClassName(), object.getObjectId());

        MLRequest request = new MLRequest.Builder()
                .url(url)
                .method(0) // GET
                .headers(MLHeaders.defaultHeaders())
                .build();
        // ObjectFetchTask receives the object itself, so the reply can be applied to the caller's
        // instance.
        return new RequestTask(request, new ObjectFetchTask(object, callback));
    }

    public static RequestTask save(MLObject object, SaveCallback callback) {
        Validator.assertNotNull(object, "Object");
        if (TextUtils.isEmpty(object.getClassName())) {
            throw MLExceptionHandler.missingClassName();
        }

        // The path is relative; saveRequest adds baseUrl. An object without an id gives
        // classes/Name, and one with id abc gives classes/Name/abc.
        String url = String.format("classes/%s%s", object.getClassName(),
                object.getObjectId() == null ? "" : "/" + object.getObjectId());
        return saveRequest(url, null, object, callback);
    }

    /**
     * url is a path under baseUrl; a sessionToken is added to the default headers through
     * MLHeaders.putSessionToken.
     */
    public static RequestTask saveRequest(String url, String sessionToken, MLObject object,
                                          SaveCallback callback) {
        Validator.assertNotNull(object, "Object");
        if (TextUtils.isEmpty(object.getClassName())) {
            throw MLExceptionHandler.missingClassName();
        }

        // prepareSave runs before the dirty check, so whatever it changes counts. An object still
        // clean afterwards completes at once with null result and error, and nothing is sent.
        object.prepareSave();
        if (!object.isDirty()) {
            return RequestTask.completedTask(callback, null, null);
        }

        // Reached only for objects that will actually be sent.
        object.startRequest();

        String fullUrl = String.format("%s/%s", DalvoMex.baseUrl, url);
        // PUT updates an existing object, POST creates a new one
        int method = object.getObjectId() != null ? 2 : 1;
        // The map encoded into the body is the same map passed to ObjectSaveTask, so the task
        // works on the operations that were sent.
        Map<String, FieldOp> operationMap = object.getOperations();
        JSONObject params = object.encodeOperations(operationMap,
                SavedPointerEncoder.getSavedInstance());
        Map<String, String> headers = MLHeaders.defaultHeaders();
        MLHeaders.putSessionToken(headers, sessionToken);

        MLRequest request = new MLRequest.Builder()
                .url(fullUrl)
                .method(method)
                .body(MLRequest.Body.from(params))
                .headers(headers)
                .build();
        return new RequestTask(request, new ObjectSaveTask(object, operationMap, callback)) {

            @Override
            public JSONObject validate(JSONObject response) throws MLException {
                JSONObject json = super.validate(response);

                // A reply with number 0 is reported as updateFailed.
                if (response.has("number") && response.optInt("number") == 0) {
                    throw MLExceptionHandler.updateFailed();
                }

                return json;
            }
        };
    }

    public static <T extends MLObject> RequestTask deleteBatch(List<T> objects,
                                                               DeleteCallback callback) {
        Validator.assertNotNull(objects, "Objects");

        // A list of 51 or more throws batchOverflow; 50 is accepted.
        if (objects.size() > 50) {
            throw MLExceptionHandler.batchOverflow();
        }

        for (MLObject object : objects) {
            Validator.assertNotNull(object, "Object");
            if (TextUtils.isEmpty(object.getClassName())) {
                throw MLExceptionHandler.missingClassName();
            }
            if (TextUtils.isEmpty(object.getObjectId())) {
                throw MLExceptionHandler.missingObjectId();
            }

            object.startRequest();
        }

        String path = String.format("%s/batch", DalvoMex.baseUrl);
        JSONObject params = MLObject.batchDeleteParams(objects);
        MLRequest request = new MLRequest.Builder()
                .url(path)
                .method(1) // POST
                .body(MLRequest.Body.from(params))
                .headers(MLHeaders.defaultHeaders())
                .build();
        return new RequestTask(request, new ObjectListTask<T>(objects, callback));
    }

    public static <T extends MLObject> RequestTask saveBatch(List<T> objects,
                                                             SaveCallback callback) {
        Validator.assertNotNull(objects, "Objects");

        if (objects.size() > 50) {
            throw MLExceptionHandler.batchOverflow();
        }

        boolean dirty = false;

        for (MLObject object : objects) {
            Validator.assertNotNull(object, "Object");
            if (TextUtils.isEmpty(object.getClassName())) {
                throw MLExceptionHandler.missingClassName();
            }
            // Becomes true once any object is dirty; after that, || skips further isDirty calls.
            dirty = dirty || object.isDirty();
        }

        // If no object is dirty, the batch completes at once with nulls.
        if (!dirty) {
            return RequestTask.completedTask(callback, null, null);
        }

        // Runs for every object, dirty or not, and only after all of them passed validation.
        for (MLObject object : objects) {
            object.startRequest();
        }

        String path = String.format("%s/batch", DalvoMex.baseUrl);
        List<Map<String, FieldOp>> operationsList = new ArrayList<>();

        // operationsList follows the order of objects, so index i in one matches index i in the
        // other for batchSaveParams and BatchObjectSaveTask.
        for (MLObject object : objects) {
            operationsList.add(object.getOperations());
        }

        JSONObject params = MLObject.batchSaveParams(objects, operationsList,
                SavedPointerEncoder.getSavedInstance());
        MLRequest request = new MLRequest.Builder()
                .url(path)
                .method(1) // POST
                .body(MLRequest.Body.from(params))
                .headers(MLHeaders.defaultHeaders())
                .build();
        return new RequestTask(request,
                new BatchObjectSaveTask(objects, operationsList, callback));
    }
}
