/*
 * Passes a password check's outcome to done as its error alone, dropping the Void result.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

public abstract class CheckPasswordCallback extends MLCallback<Void> {

    public abstract void done(MLException e);

    @Override
    void internalDone(Void t, MLException e) {
        done(e);
    }
}
