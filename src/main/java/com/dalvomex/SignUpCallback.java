/*
 * Adapts MLCallback's internalDone to a single abstract done(MLException) for subclasses, dropping
 * the result, which is always Void here.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

public abstract class SignUpCallback extends MLCallback<Void> {

    public abstract void done(MLException e);

    @Override
    void internalDone(Void t, MLException e) {
        done(e);
    }
}
