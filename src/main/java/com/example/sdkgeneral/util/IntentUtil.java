package com.example.sdkgeneral.util;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

public final class IntentUtil {

    /**
     * Lets the user pick another app to view the video with.
     */
    public static void openWithOtherApp(Activity activity, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUtil.getUri(activity, new File(filePath)), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
