package com.tappx.core.util;

import android.os.SystemClock;

/**
 * Keeps the last value set for ttlMillis; after that get returns null until a new value is set.
 */
public final class ExpiringValue<T> implements Storage<T> {

    private final long ttlMillis;
    private T value;
    private long setAt;

    public ExpiringValue(long ttlMillis) {
        this.ttlMillis = ttlMillis;
    }

    @Override
    public synchronized T get() {
        if (value != null && SystemClock.elapsedRealtime() - setAt > ttlMillis) {
            value = null;
        }
        return value;
    }

    @Override
    public synchronized void set(T value) {
        this.value = value;
        this.setAt = SystemClock.elapsedRealtime();
    }
}
