/*
 * Forwards both the result and the error to done unchanged, for requests with a typed result.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

public abstract class RequestCallback<T> extends MLCallback<T> {

    public abstract void done(T result, MLException e);

    @Override
    void internalDone(T t, MLException e) {
        done(t, e);
    }
}
