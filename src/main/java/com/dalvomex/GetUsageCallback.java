package com.dalvomex;

import android.support.v4.util.Pair;

import com.dalvomex.exception.MLException;

/**
 * Gets the private files' usage: their number (first) and their bytes in all (second).
 */
public abstract class GetUsageCallback extends MLCallback<Pair<Integer, Long>> {

    public abstract void done(Pair<Integer, Long> usage, MLException e);

    @Override
    void internalDone(Pair<Integer, Long> t, MLException e) {
        done(t, e);
    }
}
