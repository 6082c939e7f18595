package com.dalvomex;

import com.dalvomex.exception.MLException;

/**
 * Gets the private file with its metadata (and, for a folder listed, its children), or the error.
 */
public abstract class GetMetaDataCallback extends MLCallback<MLPrivateFile> {

    public abstract void done(MLPrivateFile file, MLException e);

    @Override
    void internalDone(MLPrivateFile t, MLException e) {
        done(t, e);
    }
}
