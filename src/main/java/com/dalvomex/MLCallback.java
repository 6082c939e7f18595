package com.dalvomex;

import com.dalvomex.exception.MLException;

/**
 * The base of the SDK's callbacks: tasks deliver a result or an error through internalDone, and
 * each subclass passes it on to its own done(...).
 */
public abstract class MLCallback<T> {

    abstract void internalDone(T t, MLException e);
}
