package com.dalvomex;

import com.dalvomex.exception.MLException;

/**
 * Told a transfer's progress, in percent (0 to 100).
 */
public abstract class ProgressCallback extends MLCallback<Integer> {

    public abstract void done(Integer percent);

    @Override
    void internalDone(Integer t, MLException e) {
        done(t);
    }
}
