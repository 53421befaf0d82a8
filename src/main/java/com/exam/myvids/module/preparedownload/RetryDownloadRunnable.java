/*
 * Calls startDownload again on the PrepareDownloadDialog reached through the overwrite listener,
 * after that listener's one-second delay.
 */
package com.exam.myvids.module.preparedownload;

final class RetryDownloadRunnable implements Runnable {

    final OverwriteClickListener overwriteListener;

    RetryDownloadRunnable(OverwriteClickListener overwriteListener) {

        this.overwriteListener = overwriteListener;

    }

    @Override
    public final void run() {

        overwriteListener.dialog.startDownload();

    }

}
