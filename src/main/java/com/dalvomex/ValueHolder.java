package com.dalvomex;

/**
 * Mutable holder for one value; null until setValue is called.
 */
@SuppressWarnings("all")
class ValueHolder<T> {

    private T t;

    public T getValue() {
        return t;
    }

    public void setValue(T value) {
        t = value;
    }
}
