package com.dalvomex;

import com.dalvomex.exception.MLException;

/**
 * Gets a file's bytes, or the error.
 */
public abstract class GetDataCallback extends MLCallback<byte[]> {

    public abstract void done(byte[] data, MLException e);

    @Override
    void internalDone(byte[] t, MLException e) {
        done(t, e);
    }
}
