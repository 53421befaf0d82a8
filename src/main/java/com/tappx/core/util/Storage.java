package com.tappx.core.util;

/**
 * A slot holding one value; get returns null while nothing usable is held.
 */
public interface Storage<T> {

    T get();

    void set(T value);
}
