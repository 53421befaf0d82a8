/*
 * Only checks the current grant through ContextCompat; it never asks the user.
 */
package com.tappx.sdk.core.util.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {

    // True when this app holds the permission.
    public static boolean hasPermission(Context context, String permission) {
        // Denied gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
