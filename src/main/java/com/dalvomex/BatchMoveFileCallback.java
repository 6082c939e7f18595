package com.dalvomex;

import com.dalvomex.exception.MLException;

import org.json.JSONArray;

/**
 * Told the end of a batch move: no error when all were moved, else the paths moved and the error.
 */
public abstract class BatchMoveFileCallback extends MLCallback<JSONArray> {

    public abstract void done(JSONArray completedPaths, MLException e);

    @Override
    void internalDone(JSONArray t, MLException e) {
        done(t, e);
    }
}
