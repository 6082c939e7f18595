/*
 * Uploads an MLFile's bytes with an HTTP PUT to the prepared request's URL and headers, then
 * applies the validated JSON reply to the file. The constructor registers the task with
 * MLFileManager and stores the task id on the file. The upload runs on a shared pool, posts
 * progress through the dispatcher, and removes the registration when it ends. Cancelling sets a
 * flag that is checked before starting and on each progress tick, and a task found cancelled after
 * the upload does not call back.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.exception.MLServerException;
import com.dalvomex.utils.Source;
import com.dalvomex.utils.SourceHandle;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

class FileUploadTask extends RestTask {
    /**
     * Shared by every upload task of this class, so at most three run at once and the rest queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private MLFile file;
    private String taskId;
    private boolean cancelled;
    private int timeout;
    private ProgressCallback progressCallback;
    private MLCallback callback;

    FileUploadTask(MLFile file, int timeout, MLCallback callback, ProgressCallback progressCallback) {

        this.file = file;
        this.timeout = timeout;
        this.callback = callback;
        this.progressCallback = progressCallback;

        this.taskId = MLFileManager.addTask(this);
        this.file.setTaskId(taskId);
    }

    private boolean isCancelled() {
        return cancelled;
    }

    /**
     * In-memory bytes take precedence; the local file is opened only when getRawData returns null,
     * and a missing file raises an IOException that upload turns into a server error.
     */
    private InputStream openStream() throws FileNotFoundException {
        InputStream stream;
        final byte[] data = file.getRawData();
        if (data != null) {
            stream = new ByteArrayInputStream(data);
        } else {
            final File localData = file.getLocalFile();
            stream = new FileInputStream(localData);
        }
        return stream;
    }

    private MLException upload() {
        MLException error = null;
        // Cancelled before starting: the registration is dropped and no error is returned, and
        // executeTask then skips the callback.
        if (isCancelled()) {
            MLFileManager.removeTask(taskId);
            return null;
        }

        try {
            String contentType = file.getContentType();
            // A zero or negative timeout falls back to 15000 ms, used for both connect and read;
            // for example, -1 gives 15000 and 5000 stays 5000.
            int cTimeout = timeout <= 0 ? 15000 : timeout;
            byte[] data = Source.fromURL(request.getRequest().getUrl().toString())
                    .method("PUT").headers(request.getRequest().getHeaders()).contentType(contentType)
                    .connectTimeout(cTimeout).readTimeout(cTimeout).upload(openStream(), new SourceHandle.ProgressCallback() {
                        @Override
                        public boolean onProgress(final int percent) {
                            // A cancel seen mid-transfer removes the registration and answers
                            // false instead of true.
                            if (isCancelled()) {
                                MLFileManager.removeTask(taskId);
                                return false;
                            }

                            // Progress is posted to the dispatcher instead of being called on the
                            // pool thread, and percent is captured separately for each tick.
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

            // A null body is turned into a server error rather than parsed as JSON.
            if (data == null) {
                throw new MLServerException("The response is empty.");
            }

            JSONObject result = new JSONObject(new String(data));
            // If validate throws, the file is left unchanged and the exception becomes the
            // returned error.
            request.validate(result);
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
            // Runs on every path, so the manager does not keep a finished or failed task; after a
            // cancel it may run a second time for the same id.
            MLFileManager.removeTask(taskId);
        }
        return error;
    }

    @Override
    void cancel() {
        // Only sets the flag; a running transfer stops at its next progress tick.
        cancelled = true;
    }

    @Override
    public void executeTask() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MLException error = upload();
                // A cancel that lands while the upload runs suppresses the callback, whatever the
                // upload's outcome.
                if (isCancelled()) {
                    return;
                }
                finish(callback, null, error);
            }
        });
    }
}
