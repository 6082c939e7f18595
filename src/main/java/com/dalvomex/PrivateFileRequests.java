/*
 * Turns private file operations into requests without doing any network I/O. The returned
 * RequestTask is run elsewhere, and the task object paired with it receives the server reply and
 * calls the user callback. Single-file methods put a Uri-encoded path into the URL, either as one
 * path element or as from_path and to_path query values. Batch methods instead send a JSON body
 * whose "paths" array holds unencoded full paths. All methods are static and the class has no
 * fields, so calls need no particular order.
 */
package com.dalvomex;

import android.net.Uri;
import android.text.TextUtils;

import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the requests for the private file endpoints under DalvoMex.fileApiUrl. Each method checks
 * its arguments, then returns a RequestTask that pairs the request with the task that handles the
 * reply.
 */
class PrivateFileRequests {

  /**
   * get file disk usage statistics.
   */
  public static RequestTask getUsageStatistics(final GetUsageCallback callback) {
    // The statistics request takes no file or path, so nothing is validated before the URL is
    // built.
    String endPoint = String.format("%s/privateFiles/statistics", DalvoMex.fileApiUrl);

    MLRequest request =
        new MLRequest.Builder().url(endPoint).method(1).headers(MLHeaders.defaultHeaders()).build();

    // The reply is handed to a FileQuotaTask built around the caller's callback.
    return new RequestTask(request, new FileQuotaTask(callback));
  }

  /**
   * save a file.
   */
  public static RequestTask saveFile(final MLPrivateFile file, int timeOut, boolean overwrite,
                                     final SaveCallback saveCb,
                                     final ProgressCallback progressCallback) {
    // All three values are checked before any path is encoded, so a file lacking a local or a
    // remote path never reaches the upload task.
    Validator.assertNotNull(file, "file");
    Validator.assertNotNull(file.getLocalPath(), "localPath");
    Validator.assertNotNull(file.getRemotePath(), "remotePath");

    // Uri.encode escapes '/' as well as spaces, so the whole segment becomes a single URL path
    // element; for example "docs/a b.txt" becomes "docs%2Fa%20b.txt".
    String remotePath = Uri.encode(file.getPathSegment());
    String locale = file.getEncoding();
    // The flag is written into the query as the literal text "true" or "false".
    String ow = overwrite ? "true" : "false";

    // With fileApiUrl F, segment "docs/a.txt", encoding "utf-8" and overwrite true, this gives
    // "F/privateFiles/fileop/docs%2Fa.txt?locale=utf-8&overwrite=true".
    String endPoint = String.format("%s/privateFiles/fileop/%s?locale=%s&overwrite=%s",
        DalvoMex.fileApiUrl, remotePath, locale, ow);

    MLRequest request =
        new MLRequest.Builder().url(endPoint).method(2).headers(MLHeaders.defaultHeaders()).build();

    PrivateFileUploadTask task =
        new PrivateFileUploadTask(file, timeOut, saveCb, progressCallback);

    // The anonymous subclass overrides shouldDeliver so that an unchanged file is never uploaded.
    return new RequestTask(request, task) {
      @Override
      protected boolean shouldDeliver() {
        // A file that is not dirty is reported done to saveCb with two nulls, and false is
        // returned. Only a dirty file returns true.
        if (!file.isDirty()) {
          // saveCb may be null; in that case the clean-file case just returns false without any
          // report.
          if (saveCb != null) {
            saveCb.internalDone(null, null);
          }
          return false;
        } else {
          return true;
        }
      }
    };
  }

  /**
   * remove file from remote.
   */
  public static RequestTask deleteFile(final MLPrivateFile file, final DeleteCallback callback) {
    Validator.assertNotNull(file, "file");
    Validator.assertNotNull(file.getRemotePath(), "remotePath");

    // Delete uses the same fileop URL as saveFile but adds no query string and uses a different
    // method number.
    String remotePath = Uri.encode(file.getPathSegment());

    String endPoint = String.format("%s/privateFiles/fileop/%s", DalvoMex.fileApiUrl, remotePath);

    MLRequest request =
        new MLRequest.Builder().url(endPoint).method(3).headers(MLHeaders.defaultHeaders()).build();

    return new RequestTask(request, new PrivateFileSaveTask(file, callback));
  }

  /**
   * move file or folder to target.
   */
  public static RequestTask moveFile(final MLPrivateFile src, final MLPrivateFile target,
                                     boolean overwrite, final SaveCallback callback) {
    Validator.assertNotNull(src, "src");
    Validator.assertNotNull(src.getRemotePath(), "remotePath");
    Validator.assertNotNull(target, "target");
    Validator.assertNotNull(target.getRemotePath(), "remotePath");

    // Only the source file's encoding is sent; the target's encoding is ignored.
    String locale = src.getEncoding();
    String ow = overwrite ? "true" : "false";
    // Full paths are encoded so their slashes cannot break the query. For example "/a/b" becomes
    // "%2Fa%2Fb" inside from_path.
    String fromPath = Uri.encode(src.getFullPath());
    String toPath = Uri.encode(target.getFullPath());
    String endPoint =
        String.format("%s/privateFiles/move?locale=%s&overwrite=%s&from_path=%s&to_path=%s",
            DalvoMex.fileApiUrl, locale, ow, fromPath, toPath);

    MLRequest request =
        new MLRequest.Builder().url(endPoint).method(1).headers(MLHeaders.defaultHeaders()).build();

    return new RequestTask(request, new PrivateFileMoveTask(src, target, callback));
  }

  /**
   * create a folder at the server side.
   */
  public static RequestTask createFolder(final MLPrivateFile file, final SaveCallback callback) {
    Validator.assertNotNull(file, "file");
    Validator.assertNotNull(file.getRemotePath(), "remotePath");
    // Plain files are rejected before any request is built.
    Validator.assertFalse(file.getFileType() == MLPrivateFile.TYPE_FILE, "Argument is not a directory.");
    // The encoded segment is placed in the URL path, as in saveFile, and the locale is added as
    // the only query value.
    String remotePath = Uri.encode(file.getPathSegment());
    String locale = file.getEncoding();
    // With segment "photos" and encoding "utf-8", this gives
    // "F/privateFiles/createFolder/photos?locale=utf-8".
    String endPoint = String.format("%s/privateFiles/createFolder/%s?locale=%s", DalvoMex.fileApiUrl,
        remotePath, locale);

    MLRequest request =
        new MLRequest.Builder().url(endPoint).method(1).headers(MLHeaders.defaultHeaders()).build();

    return new RequestTask(request, new PrivateFileUpdateTask(file, callback));
  }

  /**
   * download a file to local path.
   */
  public static RequestTask downloadFile(final MLPrivateFile file, final String localPath,
                                         final String etags, final DownloadCallback callback,
                                         final ProgressCallback progressCallback) {
    // Only the file is checked here. localPath and the callbacks are passed through to the
    // download task unchanged; etags is not used.
    Validator.assertNotNull(file, "file");

    // Unlike saveFile and deleteFile, the remote path is not validated here. localPath does not
    // appear in the URL; only the download task receives it.
    String remotePath = Uri.encode(file.getPathSegment());
    String endPoint = String.format("%s/privateFiles/fileop/%s", DalvoMex.fileApiUrl, remotePath);

    MLRequest request =
        new MLRequest.Builder().url(endPoint).method(0).headers(MLHeaders.defaultHeaders()).build();

    return new RequestTask(request, new PrivateFileDownloadTask(file, localPath, null, callback,
        progressCallback));
  }

  /**
   * get meta data of a file or folder.
   */
  public static RequestTask getMetaData(MLPrivateFile file, boolean deep, int limit, int offset,
                                        GetMetaDataCallback callback) {
    Validator.assertNotNull(file, "file");
    // A limit above 2000 is rejected. offset is sent as given.
    Validator.assertNotLargerThan(limit, 2000, "limit");

    // listing does not apply to a plain file.
    deep = file.getFileType() != MLPrivateFile.TYPE_FILE ? deep : false;

    String endPoint = DalvoMex.fileApiUrl + "/privateFiles/";

    String locale = file.getEncoding();

    // TextUtils.isEmpty is true for both null and "", so a file with no remote path asks for
    // metaData with no path element.
    if (TextUtils.isEmpty(file.getRemotePath())) {
      // For example, with encoding "utf-8" and deep true, this becomes
      // "F/privateFiles/metaData?locale=utf-8&list=true".
      endPoint += "metaData?locale=" + locale + "&list=" + deep;
    } else {
      String remotePath = Uri.encode(file.getPathSegment());
      endPoint += "metaData/" + remotePath + "?locale=" + locale + "&list=" + deep;
    }

    // This is appended after either branch, so a "?" is always already present. Limit 100 and
    // offset 0 add "&limit=100&skip=0".
    endPoint += "&limit=" + limit + "&skip=" + offset;

    MLRequest request =
        new MLRequest.Builder().url(endPoint).method(0).headers(MLHeaders.defaultHeaders()).build();

    return new RequestTask(request, new PrivateFileMetaDataTask(file, callback));
  }

  /**
   * sends the paths of the files not yet deleted, at most 50.
   */
  public static RequestTask batchDeleteFiles(List<MLPrivateFile> files,
                                             final DeleteCallback callback) {
    Validator.assertNotNull(files, "Files");
    // Files already marked deleted are dropped. The same filtered list is passed to the batch
    // task, so the reply is matched against exactly the paths that were sent.
    List<MLPrivateFile> remainingFiles = new ArrayList<MLPrivateFile>();
    for (MLPrivateFile file : files) {
      if (!file.isDeleted()) {
        remainingFiles.add(file);
      }
    }

    Validator.assertNotNull(remainingFiles, "Files");

    // The limit of 50 is checked after filtering. For example, 60 files of which 15 are already
    // deleted leave 45, which passes.
    if (remainingFiles.size() > 50) {
      throw MLExceptionHandler.batchOverflow();
    }

    String endPoint = String.format("%s/privateFiles/batchDelete", DalvoMex.fileApiUrl);

    JSONObject params = new JSONObject();
    JSONArray jsonArray = new JSONArray();
    try {
      for (MLPrivateFile file : remainingFiles) {
        // These paths go into a JSON body, so they are not Uri-encoded as they are in the
        // URL-based methods.
        jsonArray.put(file.getFullPath());
      }
      params.put("paths", jsonArray);
    } catch (JSONException e) {
      throw MLExceptionHandler.encodeJsonError("paths", e);
    }

    MLRequest request =
        new MLRequest.Builder().url(endPoint).method(1).body(MLRequest.Body.from(params))
            .headers(MLHeaders.defaultHeaders()).build();

    return new RequestTask(request, new PrivateFileBatchDeleteTask(remainingFiles, callback));
  }

  /**
   * batch copy multiple private files.
   *
   * @param srcs     The list of files to copy.
   * @param targets  The list of copy destinations, one for each of srcs.
   * @param callback The callback of the request.
   */
  public static RequestTask batchCopyFiles(final List<MLPrivateFile> srcs,
                                           final List<MLPrivateFile> targets,
                                           final BatchCopyFileCallback callback) {
    Validator.assertNotNull(srcs, "srcs");
    Validator.assertNotNull(targets, "targets");
    // Sources and targets are paired by index, so lists of unequal length are rejected before any
    // JSON is built.
    if (srcs.size() != targets.size()) {
      throw new IllegalArgumentException("size of srcs must be equal to size of targets");
    }

    String endPoint = String.format("%s/privateFiles/batchCopy", DalvoMex.fileApiUrl);

    JSONObject params = new JSONObject();
    JSONArray jsonArray = new JSONArray();

    int size = srcs.size();
    // Each index i yields {"from": full path of srcs[i], "to": full path of targets[i]}, in list
    // order.
    for (int i = 0; i < size; i++) {
      JSONObject json = new JSONObject();
      try {
        // The "from" and "to" puts are wrapped separately so that the error names the list whose
        // path failed to encode.
        json.put("from", srcs.get(i).getFullPath());
      } catch (JSONException e) {
        throw MLExceptionHandler.encodeJsonError("srcs", e);
      }

      try {
        json.put("to", targets.get(i).getFullPath());
      } catch (JSONException e) {
        throw MLExceptionHandler.encodeJsonError("targets", e);
      }

      jsonArray.put(json);
    }
    try {
      params.put("paths", jsonArray);
    } catch (JSONException e) {
      throw MLExceptionHandler.encodeJsonError("paths", e);
    }

    MLRequest request =
        new MLRequest.Builder().url(endPoint).method(1).body(MLRequest.Body.from(params))
            .headers(MLHeaders.defaultHeaders()).build();

    // Only the callback reaches the task. The source and target files are not passed to it, unlike
    // moveFile and copyFile.
    PrivateFileBatchCompleteTask task = new PrivateFileBatchCompleteTask(callback);

    return new RequestTask(request, task);
  }

  /**
   * batch move multiple private files.
   *
   * @param srcs     The list of files to move.
   * @param targets  The list of move destinations, one for each of srcs.
   * @param callback The callback of the request.
   */
  public static RequestTask batchMoveFiles(final List<MLPrivateFile> srcs,
                                           final List<MLPrivateFile> targets,
                                           final BatchMoveFileCallback callback) {
    Validator.assertNotNull(srcs, "srcs");
    Validator.assertNotNull(targets, "targets");

    if (srcs.size() != targets.size()) {
      throw new IllegalArgumentException("size of srcs must be equal to size of targets");
    }

    // The body has the same form as in batchCopyFiles; only the endpoint and the callback type
    // differ.
    String endPoint = String.format("%s/privateFiles/batchMove", DalvoMex.fileApiUrl);

    JSONObject params = new JSONObject();
    JSONArray jsonArray = new JSONArray();

    int size = srcs.size();
    for (int i = 0; i < size; i++) {
      JSONObject json = new JSONObject();
      try {
        json.put("from", srcs.get(i).getFullPath());
      } catch (JSONException e) {
        throw MLExceptionHandler.encodeJsonError("srcs", e);
      }

      try {
        json.put("to", targets.get(i).getFullPath());
      } catch (JSONException e) {
        throw MLExceptionHandler.encodeJsonError("targets", e);
      }

      jsonArray.put(json);
    }
    try {
      params.put("paths", jsonArray);
    } catch (JSONException e) {
      throw MLExceptionHandler.encodeJsonError("paths", e);
    }

    MLRequest request =
        new MLRequest.Builder().url(endPoint).method(1).body(MLRequest.Body.from(params))
            .headers(MLHeaders.defaultHeaders()).build();

    PrivateFileBatchCompleteTask task = new PrivateFileBatchCompleteTask(callback);

    return new RequestTask(request, task);
  }

  /**
   * Copies one file or folder. It builds the same from_path and to_path query as moveFile, with
   * the locale taken from src, but calls the copy endpoint. The reply goes to a
   * PrivateFilePairSaveTask that holds both files.
   */
  public static RequestTask copyFile(final MLPrivateFile src, final MLPrivateFile target,
                                     boolean overwrite, final SaveCallback callback) {
    Validator.assertNotNull(src, "src");
    Validator.assertNotNull(src.getRemotePath(), "remotePath");
    Validator.assertNotNull(target, "target");
    Validator.assertNotNull(target.getRemotePath(), "remotePath");

    String locale = src.getEncoding();
    String ow = overwrite ? "true" : "false";
    String fromPath = Uri.encode(src.getFullPath());
    String toPath = Uri.encode(target.getFullPath());
    String endPoint =
        String.format("%s/privateFiles/copy?locale=%s&overwrite=%s&from_path=%s&to_path=%s",
            DalvoMex.fileApiUrl, locale, ow, fromPath, toPath);

    MLRequest request =
        new MLRequest.Builder().url(endPoint).method(1).headers(MLHeaders.defaultHeaders()).build();

    return new RequestTask(request, new PrivateFilePairSaveTask(src, target, callback));
  }
}
