/*
 * Passes one object of type T, or the error, from internalDone on to done unchanged.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

public abstract class GetCallback<T extends MLObject> extends MLCallback<T> {

    public abstract void done(T object, MLException e);

    @Override
    void internalDone(T t, MLException e) {
        done(t, e);
    }
}
