package com.dalvomex;

import com.dalvomex.utils.Md5;
import com.dalvomex.utils.MLUtils;

import org.json.JSONObject;

import java.io.File;

/**
 * A file kept by the server, known by name and URL. One made from bytes or a local file is dirty
 * until it is uploaded; downloaded bytes are kept in the app's cache, by URL.
 */
public class MLFile {

    private String name;
    private String url;
    private byte[] data;
    private File localFile;
    private String taskId;
    private String downloadTag;

    /** A file to upload from memory. */
    public MLFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    /** A file to upload from the device. */
    public MLFile(String name, File localFile) {
        this.name = name;
        this.localFile = localFile;
    }

    /** A file the server already keeps, to download. */
    public MLFile(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getRawData() {
        return data;
    }

    public File getLocalFile() {
        return localFile;
    }

    public String getContentType() {
        return MLUtils.getMimeType(name, data);
    }

    /** Not uploaded yet. */
    public boolean isDirty() {
        return url == null;
    }

    /** Uploads the file, telling progress the percent sent; cancel() stops it. */
    public void saveInBackground(SaveCallback callback, ProgressCallback progress) {
        DalvoMex.runInBackground(FileRequests.uploadFile(this, 0, callback, progress));
    }

    /** Stops the running upload; its callback is not called. False when none runs. */
    public boolean cancel() {
        return MLFileManager.cancel(taskId);
    }

    /** The file's bytes, from the app's cache once downloaded. */
    public void getDataInBackground(GetDataCallback callback, ProgressCallback progress) {
        DalvoMex.runInBackground(FileRequests.downloadFile(this, callback, progress));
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

    void setData(byte[] data) {
        this.data = data;
    }

    /** The upload's reply: the name the server keeps it under and the URL it serves it at. */
    void applyUploadResult(JSONObject result) {
        name = result.optString("name", name);
        url = result.optString("url", null);
    }

    FileCache getDataCache() {
        return cache("data");
    }

    FileCache getThumbCache() {
        return cache("thumb");
    }

    private FileCache cache(String kind) {
        File dir = new File(DalvoMex.getApplicationContext().getCacheDir(), "dalvomex/files/" + kind);
        return new FileCache(new File(dir, Md5.encode(String.valueOf(url))));
    }
}
