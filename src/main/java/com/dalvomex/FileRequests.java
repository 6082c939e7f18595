/*
 * Builds RequestTasks that upload an MLFile by PUT under fileBaseUrl/files and download one by
 * GET, each with its own transfer task and callbacks.
 */
package com.dalvomex;

import com.dalvomex.utils.MLUtils;
import com.dalvomex.utils.Validator;

import java.util.Map;

@SuppressWarnings("all")
class FileRequests {

    public static RequestTask uploadFile(final MLFile file, final int timeout, final SaveCallback saveCb,
                                         ProgressCallback progressCb) {
        Validator.assertNotNull(file, "File");

        // A file with no name is stored under the current time in milliseconds, e.g. 12345 gives
        // files/12345.
        String path = file.getName() == null ? ("" + System.currentTimeMillis()) : file.getName();
        String url = String.format("%s/files/%s", DalvoMex.fileBaseUrl, path);
        Map<String, String> headers = MLHeaders.defaultHeaders();
        // The content type comes from MLUtils.getMimeType, given the file's name and raw bytes.
        headers.put("Content-Type", MLUtils.getMimeType(file.getName(), file.getRawData()));
        MLRequest request = new MLRequest.Builder()
                .url(url)
                .method(2) // PUT
                .headers(headers)
                .build();
        RequestTask task = new RequestTask(request,
                new FileUploadTask(file, timeout, saveCb, progressCb)) {
            @Override
            protected boolean shouldDeliver() {
                // A file that is not dirty reports completion to saveCb with null result and
                // error, and returns false so FileUploadTask is not run.
                if (!file.isDirty()) {
                    if (saveCb != null) {
                        saveCb.internalDone(null, null);
                    }

                    return false;
                }

                return true;
            }
        };
        task.useMainThread();
        return task;
    }

    public static RequestTask downloadFile(MLFile file, GetDataCallback dataCb,
                                           ProgressCallback progressCb) {

        Validator.assertNotNull(file, "File");
        MLRequest request = new MLRequest.Builder().method(0).build(); // GET
        RequestTask task = new RequestTask(request,
                new FileDownloadTask(file, dataCb, progressCb));
        task.useMainThread();
        return task;
    }
}
