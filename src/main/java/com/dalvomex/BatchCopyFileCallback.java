package com.dalvomex;

import com.dalvomex.exception.MLException;

import org.json.JSONArray;

/**
 * Told the end of a batch copy: no error when all were copied, else the paths copied and the error.
 */
public abstract class BatchCopyFileCallback extends MLCallback<JSONArray> {

    public abstract void done(JSONArray completedPaths, MLException e);

    @Override
    void internalDone(JSONArray t, MLException e) {
        done(t, e);
    }
}
