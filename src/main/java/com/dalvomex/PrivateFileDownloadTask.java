/*
 * Streams a private file from the request's URL straight to disk on a shared pool and reports the
 * saved absolute path. The target is fileName when one is given; otherwise it is the remote path
 * resolved under the default download directory or under the given directory. The constructor
 * registers the task with MLPrivateFileManager, and download removes it on every exit path. cancel
 * sets a flag and disconnects the live connection, and the read loops check the flag and return
 * null, which suppresses the result callback.
 */
package com.dalvomex;

import android.text.TextUtils;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.exception.MLServerException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class PrivateFileDownloadTask extends RestTask {

  /**
   * This pool is shared across instances, so at most three private downloads run at once.
   */
  private static final ExecutorService executor = Executors.newFixedThreadPool(3);
  private MLPrivateFile   privateFile;
  private MLCallback<String>   callback;
  private boolean         cancelled;
  private String          directory;
  private String fileName;
  private String          requestTag;
  /**
   * Kept in a field so cancel can disconnect it while a transfer is running.
   */
  private HttpURLConnection connection;
  private ProgressCallback  progressCallback;

  PrivateFileDownloadTask(MLPrivateFile privateFile,
                          String directory,
                          String fileName,
                          MLCallback<String> callback,
                          ProgressCallback progressCallback) {
    this.privateFile = privateFile;
    this.directory = directory;
    this.callback = callback;
    this.progressCallback = progressCallback;
    requestTag = MLPrivateFileManager.addTask(this);
    this.privateFile.setDownloadTag(requestTag);
    this.fileName = fileName;
  }

  private boolean isCancelled() {
    return cancelled;
  }

  /**
   * Resolves both paths canonically, so ".." segments and symbolic links are followed, and then
   * requires the target to start with the base plus a separator. For example, base /data/dl
   * accepts /data/dl/a/b.txt but rejects /data/other and /data/dl2/x. The appended separator is
   * what rejects /data/dl2, and a target equal to the base is rejected too.
   */
  private static File requireInside(File base, File target) throws IOException {
    String basePath = base.getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    if (!target.getCanonicalPath().startsWith(prefix)) {
      throw new IOException("Remote path leaves the download directory: " + target.getPath());
    }
    return target;
  }

  private String download() throws MLException {
    if (isCancelled()){
      MLPrivateFileManager.removeTask(requestTag);
      return null;
    }
    InputStream is = null;
    OutputStream os = null;
    String mimeType = null;
    try {
      // A fresh connection is opened on the built request's URL, and that request's headers are
      // copied onto it one by one.
      connection = (HttpURLConnection) new URL(request.getRequest().getUrl().toString()).openConnection();
      connection.setConnectTimeout(15 * 1000);
      connection.setReadTimeout(15 * 1000);

      for (Map.Entry<String, String> header : request.getRequest().getHeaders().entrySet()) {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }

      // For status 400 and above the error body is read into text; lower statuses go straight on
      // to the input stream.
      InputStream errStream = connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : null;
      if (errStream != null ) {
        byte[] buf = new byte[1024];
        StringBuilder errBuilder = new StringBuilder();
        int r = 0;
        while((r = errStream.read(buf)) > 0){
          if (isCancelled()){
            MLPrivateFileManager.removeTask(requestTag);
            return null;
          }
          errBuilder.append(new String(buf, 0,r));
        }
        // The collected body becomes an apiError that carries the HTTP status, unless a cancel
        // arrived while it was being read.
        if (!isCancelled()) {
          MLServerException e = MLExceptionHandler.apiError(errBuilder.toString());
          e.setHttpStatusCode(connection.getResponseCode());
          throw e;
        } else{
          MLPrivateFileManager.removeTask(requestTag);
          return null;
        }
      }
      is = connection.getInputStream();
      File file;
      // An explicit fileName takes precedence over both directory options.
      if (fileName != null) {
        file = new File(fileName);
      } else if (directory == null) {
        File downloadDirectory = MLPrivateFile.getDownloadDirectory().getFile();
        file = requireInside(downloadDirectory,
            new File(downloadDirectory, privateFile.getRemotePath()));
        file.getParentFile().mkdirs();
      } else {
        // An empty directory string is checked against the filesystem root.
        file = requireInside(new File(directory.length() == 0 ? File.separator : directory),
            new File(directory, privateFile.getRemotePath()));
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
          parentFile.mkdirs();
        }
      }
      // A missing Content-Length gives 0, which turns progress reporting off for this download.
      final int progressTotal = connection.getHeaderFieldInt("Content-Length", 0);
      os = new FileOutputStream(file);

      long total = 0;
      final int bufferSize = 4098;

      byte[] data = new byte[bufferSize];
      int count;

      while ((count = is.read(data)) > 0) {
        if (isCancelled()) {
          // Returning here still runs the finally block, which closes the output, disconnects and
          // deregisters the task.
          is.close();
          return null;
        }

        total += count;

        if (progressTotal > 0 && progressCallback != null) {
          // The percentage is computed in float, so 2048 of 8192 bytes gives 25.
          final int progress = (int) (total * 100.0F / progressTotal);
          DalvoMex.mainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
              progressCallback.internalDone(progress, null);
            }
          });
        }

        os.write(data, 0, count);
      }

      // Content-Type is read only after a full read, and the finally block stores it on the file
      // when it is non-empty.
      mimeType = connection.getHeaderField("Content-Type");
      return file.getAbsolutePath();

    } catch (SocketTimeoutException e) {
      throw MLExceptionHandler.timeoutError();
    } catch (IOException e) {
      throw new MLServerException(e);
    } finally {
      if (os != null) {
        try {
          os.close();
        } catch (IOException e) {
          // Ignore close errors
        }
      }
      if (connection != null) {
        connection.disconnect();
      }
      MLPrivateFileManager.removeTask(requestTag);

      if (!TextUtils.isEmpty(mimeType)){
        privateFile.setContentType(mimeType);
      }
    }
  }

  @Override
  void cancel() {
    cancelled = true;
    // Clearing the field means a second cancel, and the finally block in download, skip
    // disconnecting again.
    if (connection != null){
      connection.disconnect();
      connection = null;
    }
  }

  @Override
  public void executeTask() {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          String filePath = download();
          // download returns null only after the flag is set, so this check also keeps a null path
          // from being stored or reported.
          if (!isCancelled()) {
            privateFile.setLocalPath(filePath);
            finishWithResult(callback, filePath);
          }
        } catch (MLException e) {
          finishWithError(callback, e);
        }
      }
    });
  }
}
