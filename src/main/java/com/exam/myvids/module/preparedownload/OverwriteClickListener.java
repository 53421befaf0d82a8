/*
 * Carries out the overwrite choice of the file-exists prompt. It clears every database record with
 * the same parent directory and file name and deletes the file on disk. One second later it calls
 * startDownload again through RetryDownloadRunnable.
 */
package com.exam.myvids.module.preparedownload;

import android.os.Handler;
import android.view.View;

import com.exam.myvids.download.DMService;
import com.exam.myvids.general.Constants;
import com.exam.myvids.video.VideoDao;
import com.exam.myvids.video.VideoDaoFactory;
import com.exam.myvids.video.VideoItem;
import com.example.sdkgeneral.util.FileUtil;

import java.util.ArrayList;

final class OverwriteClickListener implements View.OnClickListener {

    final PrepareDownloadDialog dialog;


    OverwriteClickListener(PrepareDownloadDialog dialog) {

        this.dialog = dialog;

    }

    @Override
    public final void onClick(View v) {

        VideoDao videoDao = (VideoDao) VideoDaoFactory.newVideoDao();


        ArrayList<VideoItem> itemList = videoDao.findByParentAndFileName(dialog.downloadItem.parentDir, dialog.downloadItem.fileName);

        if (!itemList.isEmpty()) {

            for (VideoItem item : itemList) {

                if (item != null) {

                    // Records still downloading, paused or waiting go to DMService.cancelDownload
                    // instead of being deleted here; records in any other status are removed from
                    // the DAO directly.
                    if (item.downloadStatus == Constants.DownloadStatus.DOWNLOADING.code || item.downloadStatus == Constants.DownloadStatus.PAUSED.code || item.downloadStatus == Constants.DownloadStatus.WAITING.code) {

                        DMService.cancelDownload(dialog.activity, item);

                    } else {

                        videoDao.delete(item);

                    }

                }

            }

        }


        FileUtil.deleteFile(dialog.downloadItem.getFilePath());

        // startDownload repeats its existence check. If the file or an active record is still
        // present after the one-second delay, the prompt appears again.
        new Handler().postDelayed(new RetryDownloadRunnable(this), 1000);

    }

}
