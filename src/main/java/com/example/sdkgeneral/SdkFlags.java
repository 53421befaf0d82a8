package com.example.sdkgeneral;

/**
 * Global flags for SDK.
 */

public final class SdkFlags {
    /**
     * Debug mode flag (default value: false).
     */
	public static boolean debugEnabled = false;
}
