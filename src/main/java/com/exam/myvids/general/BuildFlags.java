/*
 * Holds a process-wide flag recording whether the app has a known installer.
 */
package com.exam.myvids.general;

@SuppressWarnings("WeakerAccess")
public final class BuildFlags {

    public static boolean installedFromStore = Boolean.FALSE;
}
