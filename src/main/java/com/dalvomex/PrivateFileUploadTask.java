/*
 * Uploads a local file for an MLPrivateFile with an HTTP PUT, adding an MD5 hash of the content as
 * a query parameter, then applies the validated JSON reply to the file. The constructor registers
 * the task with MLPrivateFileManager and stores the task id on the file. Work runs on a
 * three-thread pool, progress is posted through the dispatcher, and the registration is removed
 * when the upload ends. cancel sets a flag that is checked before starting and on each progress
 * tick, and a task found cancelled afterwards gets no callback.
 */
package com.dalvomex;

import android.text.TextUtils;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.exception.MLServerException;
import com.dalvomex.utils.Md5;
import com.dalvomex.utils.Source;
import com.dalvomex.utils.SourceHandle;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

class PrivateFileUploadTask extends RestTask {

    /**
     * A pool separate from the public-file uploads, so up to three private uploads can run
     * alongside those.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private HttpURLConnection connection;
    private MLPrivateFile file;
    private String taskId;
    private boolean cancelled;
    private int timeout;
    private ProgressCallback progressCallback;
    private MLCallback callback;

    PrivateFileUploadTask(MLPrivateFile file, int timeout, MLCallback callback, ProgressCallback progressCallback) {
        this.file = file;
        this.timeout = timeout;
        this.callback = callback;
        this.progressCallback = progressCallback;

        this.taskId = MLPrivateFileManager.addTask(this);
        this.file.setTaskId(taskId);
    }

    private boolean isCancelled() {
        return cancelled;
    }

    private MLException uploadFile() {
        InputStream stream = null;
        MLException error = null;

        // Cancelled before starting: the registration is dropped and null is returned, so no error
        // is reported and executeTask skips the callback.
        if (isCancelled()) {
            MLPrivateFileManager.removeTask(taskId);
            return null;
        }

        try {
            // A zero or negative timeout becomes 15000 ms for both connect and read; for example,
            // 0 gives 15000.
            int cTimeout = timeout <= 0 ? 15000 : timeout;
            String putUrl = request.getRequest().getUrl().toString();
            String hash;
            // A hash already on the file is reused; otherwise the whole file is read once to
            // compute it and then opened again below, because hashing consumes the stream.
            if (!TextUtils.isEmpty(file.getHash())) {
                hash = file.getHash();
            } else {
                stream = new FileInputStream(file.getLocalPath());
                hash = Md5.encode(stream);
                stream.close();
            }
            // The hash is joined with "&", so the request URL must already carry a query string; a
            // URL ending in "?a=1" becomes "?a=1&hash=" followed by the hash.
            putUrl += "&hash=" + hash;
            stream = new FileInputStream(file.getLocalPath());
            byte[] data = Source.fromURL(putUrl)
                    .method("PUT")
                    .readTimeout(cTimeout)
                    .connectTimeout(cTimeout)
                    .headers(request.getRequest().getHeaders())
                    .contentType(file.getContentType())
                    .upload(stream, new SourceHandle.ProgressCallback() {
                        @Override
                        public boolean onProgress(final int percent) {
                            // A cancel seen mid-transfer removes the registration and answers
                            // false instead of true.
                            if (isCancelled()) {
                                MLPrivateFileManager.removeTask(taskId);
                                return false;
                            }

                            if (progressCallback != null) {
                                DalvoMex.dispatcher.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressCallback.internalDone(percent, null);
                                    }
                                });
                            }

                            return true;
                        }
                    });

            // A null body is reported as a server error rather than parsed.
            if (data == null) {
                throw new MLServerException("Response is empty.");
            }

            JSONObject result = new JSONObject(new String(data));
            // The validated object, not the raw reply, is what gets applied to the file.
            result = request.validate(result);
            // parse the result to file
            file.applyUploadResult(result);
        } catch (JSONException e) {
            error = new MLServerException(e);
        } catch (SocketTimeoutException e) {
            error = MLExceptionHandler.timeoutError();
        } catch (IOException e) {
            error = new MLServerException(e);
        } catch (MLException e) {
            error = e;
        } finally {
            // If hashing threw, this closes the hashing stream; otherwise it closes the upload
            // stream. Close errors are swallowed so they cannot replace the upload's result.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {

                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            // Runs on every path, so a finished or failed task does not stay registered.
            MLPrivateFileManager.removeTask(taskId);
        }
        return error;
    }

    @Override
    void cancel() {
        // Sets the flag that the progress callback and executeTask check.
        cancelled = true;
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    @Override
    public void executeTask() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MLException error = uploadFile();
                // A cancel during the upload suppresses the callback, whether the upload succeeded
                // or failed.
                if (isCancelled()) {
                    return;
                }
                finish(callback, null, error);
            }
        });
    }
}
