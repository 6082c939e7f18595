package com.dalvomex;

import com.dalvomex.utils.MLUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A file or folder in the app's private file store, known by its remote path ("docs/a.txt"; the
 * full path is "/docs/a.txt"). A file made with a local path is dirty until it is uploaded.
 */
public class MLPrivateFile {

    /** Types the server reports: a plain file, a folder. */
    public static final int TYPE_FILE = 1;
    public static final int TYPE_FOLDER = 2;

    private String localPath;
    private String remotePath;
    private String encoding = "utf-8";
    private int fileType;
    private long size;
    private String hash;
    private String contentType;
    private boolean deleted;
    private List<MLPrivateFile> children = Collections.emptyList();
    private String taskId;
    private String downloadTag;

    /** A file or folder on the server. */
    public MLPrivateFile(String remotePath) {
        this.remotePath = remotePath;
    }

    /** A local file to upload to remotePath. */
    public MLPrivateFile(String localPath, String remotePath) {
        this.remotePath = remotePath;
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    /** The file's local copy; its hash is worked out again at the next upload. */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
        this.hash = null;
    }

    public String getRemotePath() {
        return remotePath;
    }

    /** The remote path without a leading "/". */
    String getPathSegment() {
        return remotePath.startsWith("/") ? remotePath.substring(1) : remotePath;
    }

    /** The remote path from the root, starting with "/". */
    public String getFullPath() {
        return "/" + getPathSegment();
    }

    String getEncoding() {
        return encoding;
    }

    /** TYPE_FILE, TYPE_FOLDER, or 0 while the server has not told. */
    public int getFileType() {
        return fileType;
    }

    public long getSize() {
        return size;
    }

    /** The MD5 of the content the server keeps, or null while not known. */
    public String getHash() {
        return hash;
    }

    public String getContentType() {
        return contentType != null ? contentType : MLUtils.getMimeType(remotePath, null);
    }

    void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /** A local copy whose content the server is not known to hold. */
    public boolean isDirty() {
        return localPath != null && hash == null;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /** A folder's children, as the last metadata listing gave them. */
    public List<MLPrivateFile> getChildren() {
        return children;
    }

    /** Uploads the local file to the remote path; an existing file there only with overwrite. */
    public void saveInBackground(boolean overwrite, SaveCallback callback, ProgressCallback progress) {
        DalvoMex.runInBackground(PrivateFileRequests.saveFile(this, 0, overwrite, callback, progress));
    }

    public void deleteInBackground(DeleteCallback callback) {
        DalvoMex.runInBackground(PrivateFileRequests.deleteFile(this, callback));
    }

    /** Moves this file or folder to target's path; target then describes it. */
    public void moveInBackground(MLPrivateFile target, boolean overwrite, SaveCallback callback) {
        DalvoMex.runInBackground(PrivateFileRequests.moveFile(this, target, overwrite, callback));
    }

    public void copyInBackground(MLPrivateFile target, boolean overwrite, SaveCallback callback) {
        DalvoMex.runInBackground(PrivateFileRequests.copyFile(this, target, overwrite, callback));
    }

    /** Makes the remote path a folder, with the folders above it. */
    public void createFolderInBackground(SaveCallback callback) {
        DalvoMex.runInBackground(PrivateFileRequests.createFolder(this, callback));
    }

    /**
     * Downloads the file under the folder localPath (by its remote path), or into the SDK's
     * download folder when localPath is null; the callback gets the local file's path.
     */
    public void downloadInBackground(String localPath, DownloadCallback callback, ProgressCallback progress) {
        DalvoMex.runInBackground(PrivateFileRequests.downloadFile(this, localPath, null, callback, progress));
    }

    /** The file's metadata and, with deep, a folder's children from offset, at most limit (<= 2000). */
    public void getMetaDataInBackground(boolean deep, int limit, int offset, GetMetaDataCallback callback) {
        DalvoMex.runInBackground(PrivateFileRequests.getMetaData(this, deep, limit, offset, callback));
    }

    /** Deletes up to 50 files in one request; those not there make a batch error. */
    public static void deleteAllInBackground(List<MLPrivateFile> files, DeleteCallback callback) {
        DalvoMex.runInBackground(PrivateFileRequests.batchDeleteFiles(files, callback));
    }

    /** Copies each source to the target at its index. */
    public static void copyAllInBackground(List<MLPrivateFile> srcs, List<MLPrivateFile> targets,
                                           BatchCopyFileCallback callback) {
        DalvoMex.runInBackground(PrivateFileRequests.batchCopyFiles(srcs, targets, callback));
    }

    public static void moveAllInBackground(List<MLPrivateFile> srcs, List<MLPrivateFile> targets,
                                           BatchMoveFileCallback callback) {
        DalvoMex.runInBackground(PrivateFileRequests.batchMoveFiles(srcs, targets, callback));
    }

    String getTaskId() {
        return taskId;
    }

    void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    void setDownloadTag(String downloadTag) {
        this.downloadTag = downloadTag;
    }

    /** The server's record of the file; an empty one means it is deleted. */
    void setData(JSONObject data) {
        if (data.length() == 0) {
            deleted = true;
            fileType = 0;
            size = 0;
            hash = null;
            children = Collections.emptyList();
        } else {
            mergeFromServer(data);
        }
    }

    /** Takes the metadata: type, size, hash, content type and, when listed, the children. */
    void mergeFromServer(JSONObject data) {
        deleted = false;
        fileType = data.optInt("type", fileType);
        size = data.optLong("size", size);
        hash = data.optString("hash", null);
        contentType = data.optString("contentType", contentType);
        JSONArray list = data.optJSONArray("list");
        if (list != null) {
            children = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                MLPrivateFile child = new MLPrivateFile(item.optString("path").substring(1));
                child.mergeFromServer(item);
                children.add(child);
            }
        }
    }

    void applyUpdate(JSONObject data) {
        mergeFromServer(data);
    }

    void applyUploadResult(JSONObject data) {
        mergeFromServer(data);
    }

    /** This file is now a copy of src, as the server describes it. */
    void copyFrom(MLPrivateFile src, JSONObject data) {
        localPath = src.localPath;
        contentType = src.contentType;
        mergeFromServer(data);
    }

    /** This file is now src moved here; src is gone from its old path. */
    void applyMove(MLPrivateFile src, JSONObject data) {
        copyFrom(src, data);
        src.setData(new JSONObject());
    }

    /** Where downloads go when no local path is given. */
    static FileCache getDownloadDirectory() {
        File dir = new File(DalvoMex.getApplicationContext().getFilesDir(), "dalvomex/privateFiles");
        dir.mkdirs();
        return new FileCache(dir);
    }
}
