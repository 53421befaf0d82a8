package com.exam.myvids.download;

import android.content.Context;

import com.exam.myvids.video.VideoItem;

/**
 * Common base of the download back ends; a row's download processor code tells which back end
 * owns its download id.
 */
public abstract class BaseDownloader {

    protected Context context;

    protected DownloadListener listener;

    public BaseDownloader(Context context) {
        this.context = context;
    }

    public abstract void onInit();

    /**
     * Returns the back end's download id, or 0 when the download could not be queued.
     */
    public abstract long enqueue(VideoItem video);

    public abstract int getStatus(long downloadReference);

    public abstract int getStatusWithArgs(long downloadReference, Object... args);

    public abstract long getProgress(Object... args);

    public interface DownloadListener {

        void onDownloadStateChanged(int state, long downloadId, Object[] args);

        void onDownloadError(String message, Object[] args);
    }
}
