/*
 * Passes a list of objects of type T, or the error, from internalDone to done unchanged.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

import java.util.List;

public abstract class FindCallback<T extends MLObject> extends MLCallback<List<T>> {

    public abstract void done(List<T> list, MLException e);

    @Override
    void internalDone(List<T> t, MLException e) {
        done(t, e);
    }
}
