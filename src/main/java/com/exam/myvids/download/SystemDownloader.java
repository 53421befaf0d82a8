/*
 * Hands video downloads to Android's system DownloadManager, queuing one request per VideoItem and
 * reporting the queued id or the failure to the listener inherited from BaseDownloader. One shared
 * instance is created on first use through getInstance. The status and progress queries always
 * return -2, whatever their arguments.
 */
package com.exam.myvids.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.exam.myvids.video.VideoItem;

import java.io.File;

// Download use System Download Manager
public class SystemDownloader extends BaseDownloader {
    public static final String TAG = SystemDownloader.class.getSimpleName();

    private static SystemDownloader instance;
    private DownloadManager downloadManager;

    private SystemDownloader(Context context) {
        super(context);
        downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Later calls return the same instance and ignore their context argument.
     */
    public static SystemDownloader getInstance(Context context) {
        if (instance == null)
            instance = new SystemDownloader(context);
        return instance;
    }

    @Override
    public final void onInit() {

    }

    @Override
    public final synchronized long enqueue(VideoItem video) {
        // Stays 0 when building or queuing the request throws, so a return of 0 means nothing was
        // queued.
        long downloadReference = 0;
        try {
            Uri uri = Uri.parse(video.url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle(video.title);
            File destFile = new File(video.parentDir, video.fileName);
            request.setDestinationUri(Uri.parse("file://" + destFile.getAbsolutePath()));
            downloadReference = downloadManager.enqueue(request);
            // Reports state 1 with the DownloadManager id and the video wrapped in an argument
            // array.
            if (listener != null)
                listener.onDownloadStateChanged(1, downloadReference, new Object[]{video});
        } catch (Exception ex) {
            ex.printStackTrace();
            if (listener != null)
                listener.onDownloadError(ex.getMessage(), new Object[]{video});
        }
        return downloadReference;
    }

    @Override
    public final int getStatus(long downloadReference) {
        return -2;
    }

    @Override
    public final int getStatusWithArgs(long downloadReference, Object... args) {
        return -2;
    }

    @Override
    public final long getProgress(Object... args) {
        return -2L;
    }
}
