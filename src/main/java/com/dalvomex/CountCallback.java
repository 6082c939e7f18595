/*
 * Passes a count to done as a plain int; a null result becomes 0, so unboxing cannot throw.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

public abstract class CountCallback extends MLCallback<Integer> {

    public abstract void done(int count, MLException e);

    @Override
    void internalDone(Integer t, MLException e) {
        done(t == null ? 0 : t, e);
    }
}
