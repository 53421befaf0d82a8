/*
 * Checks installation by asking PackageManager for the package's info; only NameNotFoundException,
 * meaning absent, becomes false.
 */
package com.example.sdkgeneral.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppInstallUtil {

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            // Flags 0: only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
