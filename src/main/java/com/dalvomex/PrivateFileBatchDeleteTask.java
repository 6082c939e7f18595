/*
 * Applies a batch delete response to the local private file objects by resetting the data of each
 * deleted file to an empty JSON object. If the server reports all deleted, every file is cleared
 * and the callback succeeds. Otherwise only files whose full path appears in "deleted_paths" are
 * cleared, and the callback gets batchFailed.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLExceptionHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PrivateFileBatchDeleteTask extends RestTask {

    private MLCallback<Void> callback;

    private List<MLPrivateFile> files;

    PrivateFileBatchDeleteTask(List<MLPrivateFile> files, MLCallback<Void> callback) {
        this.callback = callback;
        this.files = files;
    }

    @Override
    public void executeTask() {
        try {
            JSONObject jsonObject = executeForObject();
            request.validate(jsonObject);
            boolean isAllDeleted = jsonObject.getBoolean("is_all_deleted");
            if (isAllDeleted) {
                for (MLPrivateFile file : files) {

                    file.setData(new JSONObject());
                }
                finishWithResult(callback, null);
            } else {
                JSONArray deletedPath = jsonObject.getJSONArray("deleted_paths");
                int length = deletedPath.length();
                for (int i = 0; i < length; i++) {
                    // Non-string entries are skipped. Each path is compared with every file, so
                    // files that share a path are all cleared. For example, files a, b and c with
                    // deleted_paths ["a","c"] clear a and c, leave b, and still report failure.
                    Object item = deletedPath.get(i);
                    if (item instanceof String) {
                        for (MLPrivateFile file : files) {
                            String path = file.getFullPath();
                            if (item.equals(path)) {
                                file.setData(new JSONObject());
                            }
                        }
                    }
                }
                finishWithError(callback, MLExceptionHandler.batchFailed());
            }
        } catch (MLException e) {
            finishWithError(callback, e);
        } catch (JSONException e) {
            throw MLExceptionHandler.parseJsonError(e);
        }
    }
}
