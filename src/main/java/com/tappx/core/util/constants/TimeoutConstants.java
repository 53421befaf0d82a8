package com.tappx.core.util.constants;

public final class TimeoutConstants {

    // One hour, for values that change rarely, such as the advertising id.
    public static final long longTimeoutMillis = 60L * 60L * 1000L;
}
