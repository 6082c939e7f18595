/*
 * Passes an MLUser and the error from internalDone on to done unchanged.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

public abstract class LogInCallback extends MLCallback<MLUser> {

    public abstract void done(MLUser user, MLException e);

    @Override
    void internalDone(MLUser user, MLException e) {
        done(user, e);
    }
}
