package com.dalvomex;

import com.dalvomex.exception.MLException;

/**
 * Gets the absolute path a private file was downloaded to, or the error.
 */
public abstract class DownloadCallback extends MLCallback<String> {

    public abstract void done(String localPath, MLException e);

    @Override
    void internalDone(String t, MLException e) {
        done(t, e);
    }
}
