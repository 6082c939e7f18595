package com.dalvomex;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLExceptionHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object of a server class: the values the server holds and, on top of them, the changes
 * (FieldOps) not yet saved. operationSetQueue's last map takes new changes; startRequest moves it
 * aside for a request (getOperations) and opens a new one.
 */
public class MLObject {

    final Object mutex = new Object();
    final LinkedList<Map<String, FieldOp>> operationSetQueue = new LinkedList<>();

    private final Map<String, Object> serverData = new HashMap<>();
    private final String className;
    private String objectId;
    private boolean deleted;

    public MLObject(String className) {
        this.className = className;
        operationSetQueue.add(new HashMap<String, FieldOp>());
    }

    public static <T extends MLObject> T create(Class<T> subclass) {
        try {
            return subclass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Unable to create " + subclass.getName(), e);
        }
    }

    /** An object the server keeps under objectId, to fetch, change or delete. */
    public static MLObject createWithoutData(String className, String objectId) {
        MLObject object = new MLObject(className);
        object.objectId = objectId;
        return object;
    }

    /** Saves up to 50 objects in one batch request on the SDK's request thread. */
    public static <T extends MLObject> void saveAllInBackground(List<T> objects, SaveCallback callback) {
        DalvoMex.runInBackground(ObjectRequests.saveBatch(objects, callback));
    }

    /** Deletes up to 50 objects in one batch request on the SDK's request thread. */
    public static <T extends MLObject> void deleteAllInBackground(List<T> objects, DeleteCallback callback) {
        DalvoMex.runInBackground(ObjectRequests.deleteBatch(objects, callback));
    }

    /** Saves the changes (a new object is created) on the SDK's request thread. */
    public void saveInBackground(SaveCallback callback) {
        DalvoMex.runInBackground(ObjectRequests.save(this, callback));
    }

    /** Takes the server's values of this object on the SDK's request thread. */
    @SuppressWarnings("unchecked")
    public <T extends MLObject> void fetchInBackground(GetCallback<T> callback) {
        DalvoMex.runInBackground(ObjectRequests.get((T) this, callback));
    }

    public void deleteInBackground(DeleteCallback callback) {
        DalvoMex.runInBackground(ObjectRequests.delete(this, callback));
    }

    /**
     * An object of className holding the server's JSON. Without decodeAll the JSON holds only the
     * selected keys; the object then holds just those.
     */
    @SuppressWarnings("unchecked")
    static <T extends MLObject> T fromJson(JSONObject json, String className, boolean decodeAll) {
        MLObject object = new MLObject(className);
        object.mergeFromServer(json);
        return (T) object;
    }

    /** {"requests":[{"method":"DELETE","path":"classes/{cls}/{id}"}...]} */
    static JSONObject batchDeleteParams(List<? extends MLObject> objects) {
        JSONArray requests = new JSONArray();
        try {
            for (MLObject object : objects) {
                JSONObject command = new JSONObject();
                command.put("method", "DELETE");
                command.put("path", object.getPath());
                requests.put(command);
            }
            return new JSONObject().put("requests", requests);
        } catch (JSONException e) {
            throw MLExceptionHandler.encodeJsonError("requests", e);
        }
    }

    /** {"requests":[{"method":"POST"|"PUT","path":"classes/{cls}[/{id}]","body":{...}}...]} */
    static JSONObject batchSaveParams(List<? extends MLObject> objects,
                                      List<Map<String, FieldOp>> operationsList, Encoder encoder) {
        JSONArray requests = new JSONArray();
        try {
            for (int i = 0; i < objects.size(); i++) {
                MLObject object = objects.get(i);
                JSONObject command = new JSONObject();
                command.put("method", object.isTransient() ? "POST" : "PUT");
                command.put("path", object.getPath());
                command.put("body", object.encodeOperations(operationsList.get(i), encoder));
                requests.put(command);
            }
            return new JSONObject().put("requests", requests);
        } catch (JSONException e) {
            throw MLExceptionHandler.encodeJsonError("requests", e);
        }
    }

    private String getPath() {
        return "classes/" + className + (objectId == null ? "" : "/" + objectId);
    }

    public String getClassName() {
        return className;
    }

    public String getObjectId() {
        return objectId;
    }

    public void put(String key, Object value) {
        synchronized (mutex) {
            Map<String, FieldOp> current = currentOperations();
            FieldOp op = new ValueOperation(value);
            FieldOp previous = current.get(key);
            current.put(key, previous == null ? op : op.merge(previous));
        }
    }

    /** The value with the unsaved changes applied. */
    public Object get(String key) {
        synchronized (mutex) {
            Object value = serverData.get(key);
            for (Map<String, FieldOp> operations : operationSetQueue) {
                FieldOp op = operations.get(key);
                if (op != null) {
                    value = op.applyOp(value, this, key);
                }
            }
            return value;
        }
    }

    public Set<String> keySet() {
        synchronized (mutex) {
            Set<String> keys = new java.util.HashSet<>(serverData.keySet());
            for (Map<String, FieldOp> operations : operationSetQueue) {
                keys.addAll(operations.keySet());
            }
            for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                if (get(it.next()) == null) {
                    it.remove();
                }
            }
            return keys;
        }
    }

    public boolean isDeleted() {
        return deleted;
    }

    void setDeleted(boolean deleted) {
        synchronized (mutex) {
            this.deleted = deleted;
        }
    }

    /** No id yet: never saved. */
    boolean isTransient() {
        return objectId == null;
    }

    boolean isDirty() {
        synchronized (mutex) {
            return isTransient() || !currentOperations().isEmpty();
        }
    }

    void prepareDelete() {
    }

    void prepareSave() {
        resolveRelations();
        beforeSave();
    }

    /** Hooks for subclasses, run before each save. */
    void resolveRelations() {
    }

    void beforeSave() {
    }

    Map<String, FieldOp> currentOperations() {
        synchronized (mutex) {
            return operationSetQueue.getLast();
        }
    }

    void startRequest() {
        synchronized (mutex) {
            operationSetQueue.addLast(new HashMap<String, FieldOp>());
        }
    }

    /** The changes the started request carries (the current ones before any request). */
    Map<String, FieldOp> getOperations() {
        synchronized (mutex) {
            int size = operationSetQueue.size();
            return size > 1 ? operationSetQueue.get(size - 2) : operationSetQueue.getLast();
        }
    }

    JSONObject encodeOperations(Map<String, FieldOp> operations, Encoder encoder) {
        JSONObject params = new JSONObject();
        try {
            for (Map.Entry<String, FieldOp> entry : operations.entrySet()) {
                params.put(entry.getKey(), JsonEncoder.encodeValue(entry.getValue(), encoder));
            }
        } catch (JSONException e) {
            throw MLExceptionHandler.encodeJsonError("operations", e);
        }
        return params;
    }

    /** The saved changes become server values; the reply gives the id and dates. */
    void onSaveSuccess(JSONObject response, Map<String, FieldOp> operations) {
        synchronized (mutex) {
            for (Map.Entry<String, FieldOp> entry : operations.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue().applyOp(serverData.get(key), this, key);
                if (value == null) {
                    serverData.remove(key);
                } else {
                    serverData.put(key, value);
                }
            }
            if (operationSetQueue.size() > 1) {
                for (Iterator<Map<String, FieldOp>> it = operationSetQueue.iterator(); it.hasNext(); ) {
                    if (it.next() == operations) {
                        it.remove();
                        break;
                    }
                }
            }
            mergeFromServer(response);
        }
    }

    /** The changes of the failed request go back under the newer ones, to be sent again. */
    void onSaveFailure(MLException e) {
        synchronized (mutex) {
            if (operationSetQueue.size() < 2) {
                return;
            }
            Map<String, FieldOp> failed = operationSetQueue.removeFirst();
            Map<String, FieldOp> next = operationSetQueue.getFirst();
            for (Map.Entry<String, FieldOp> entry : failed.entrySet()) {
                FieldOp newer = next.get(entry.getKey());
                next.put(entry.getKey(), newer == null ? entry.getValue() : newer.merge(entry.getValue()));
            }
        }
    }

    void mergeAfterSave(JSONObject response, Map<String, FieldOp> operations) {
        onSaveSuccess(response, operations);
    }

    /** Takes the server's values, decoding typed ones; objectId goes to the id. */
    void mergeFromServer(JSONObject json) {
        synchronized (mutex) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object raw = json.opt(key);
                if ("objectId".equals(key)) {
                    objectId = (String) raw;
                    continue;
                }
                Object value = ObjectDecoder.getInstance().decode(raw);
                if (raw == JSONObject.NULL) {
                    serverData.remove(key);
                } else {
                    serverData.put(key, value != null ? value : raw);
                }
            }
        }
    }
}
