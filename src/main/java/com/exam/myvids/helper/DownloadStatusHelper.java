/*
 * Maps a numeric download status to its display name from the download_status_name string array.
 */
package com.exam.myvids.helper;

import android.content.Context;

import com.exam.myvids.R;

public final class DownloadStatusHelper {

    public static String getStatusName(Context context, int statusCode) {
        String ret = null;
        String[] resDownloadStatus = context.getResources().getStringArray(R.array.download_status_name);
        // statusCode indexes the array directly, so a value outside 0..length-1 throws instead of
        // returning null.
        if (resDownloadStatus != null && resDownloadStatus[statusCode] != null)
            ret = resDownloadStatus[statusCode];
        return ret;
    }
}
