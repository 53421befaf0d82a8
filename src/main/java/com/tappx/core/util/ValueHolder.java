package com.tappx.core.util;

/**
 * Keeps the last value set, for as long as the holder lives.
 */
public final class ValueHolder<T> implements Storage<T> {

    private volatile T value;

    @Override
    public T get() {
        return value;
    }

    @Override
    public void set(T value) {
        this.value = value;
    }
}
