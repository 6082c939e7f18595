/*
 * Gets a file's bytes, serving them from the local data or thumbnail cache when present and
 * otherwise downloading them on a shared pool. The constructor registers the task with
 * MLFileManager and tags the file with the returned tag, and download removes that registration
 * when the transfer ends. Cancellation is a flag checked before the transfer and after it, so a
 * cancelled task sends no result. Cache hits and progress updates are posted to the main-thread
 * executor, while a downloaded result is reported from the pool thread.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLServerException;
import com.dalvomex.utils.Source;
import com.dalvomex.utils.SourceHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class FileDownloadTask extends RestTask {

  /**
   * This pool is shared by every instance, so at most three of these downloads run at once.
   */
  private static final ExecutorService executor = Executors.newFixedThreadPool(3);
  private MLFile  file;
  private MLCallback<byte[]> callback;
  private boolean cancelled;
  private String  requestTag;

  private ProgressCallback  progressCallback;

  FileDownloadTask(MLFile file, MLCallback<byte[]> callback, ProgressCallback progressCallback) {
    this.file = file;
    this.callback = callback;
    this.progressCallback = progressCallback;
    requestTag = MLFileManager.addTask(this);
    this.file.setDownloadTag(requestTag);
  }


  private byte[] download(String url) throws MLException {
    if (isCancelled()){
      return null;
    }

    ByteArrayOutputStream bOut = new ByteArrayOutputStream();

    try {
      if (!url.startsWith("http://") && !url.startsWith("https://")) {
        url = "http://" + url;
      }
      // Opening both cache files for writing replaces their old contents before the transfer
      // starts.
      File dataFile = file.getDataCache().getFile();
      File thumbFile = file.getThumbCache().getFile();

      FileOutputStream dataOut = new FileOutputStream(dataFile);
      FileOutputStream thumbOut = new FileOutputStream(thumbFile);
      // The downloaded bytes go to memory and to both cache files at once
      Source.fromURL(url).connectTimeout(15 * 1000).readTimeout(15 * 1000).
          transferTo(Arrays.asList(bOut, dataOut, thumbOut), new SourceHandle.ProgressCallback() {
            @Override
            public boolean onProgress(final int percent) {
              // The percent is captured per call, so each posted Runnable reports the value of its
              // own update, and nothing is posted when no progress callback was given.
              if (progressCallback != null) {

                DalvoMex.mainThreadExecutor.execute(new Runnable() {
                  @Override
                  public void run() {
                    progressCallback.internalDone(percent, null);
                  }
                });
              }
              return true;
            }
          });
    } catch (IOException e) {
      throw new MLServerException(e);
    } finally {
      // The manager entry is removed whether the transfer succeeded or threw.
      MLFileManager.removeTask(requestTag);
    }

    return bOut.toByteArray();
  }

  private boolean isCancelled() {
    return cancelled;
  }

  /**
   * Prefers the data cache and falls back to the thumbnail cache; a missing or zero-length read
   * counts as a miss, so an empty cached file leads to a new download.
   */
  private byte[] readCachedBytes() {
    byte[] data = file.getDataCache().tryReadBytes();
    if (data == null || data.length <= 0) {
      data = file.getThumbCache().tryReadBytes();
      if (data == null || data.length <= 0) {
        return null;
      }
    }
    return data;
  }

  @Override
  void cancel() {
    cancelled = true;
  }

  @Override
  public void executeTask() {
    final byte[] cachedBytes = readCachedBytes();
    if (cachedBytes != null) {
      DalvoMex.mainThreadExecutor.execute(new Runnable() {
        @Override
        public void run() {
          finishWithResult(callback, cachedBytes);
        }
      });
    } else {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            byte[] data = download(file.getUrl());
            // A cancel that arrives mid-transfer still lets the bytes download, but it suppresses
            // setData and the callback.
            if (!isCancelled()) {
              file.setData(data);
              finishWithResult(callback, data);
            }
          } catch (MLException e) {
            finishWithError(callback, e);
          }
        }
      });
    }

  }
}
