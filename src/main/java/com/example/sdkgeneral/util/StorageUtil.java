/*
 * True only for the fully mounted state, so read-only media gives false.
 */
package com.example.sdkgeneral.util;

import android.os.Environment;

public final class StorageUtil {

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
