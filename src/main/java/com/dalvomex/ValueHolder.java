/*
 * A mutable box for one value of type T, null until set.
 */
package com.dalvomex;

@SuppressWarnings("all")
class ValueHolder<T> {

    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
