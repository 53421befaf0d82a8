/*
 * Started, never bound service. The static helpers wrap a row and an action in an Intent;
 * onStartCommand dispatches to start, pause, stop or cancel. start launches a task with the shared
 * listener and records WAITING. The listener's callbacks then look the row up by task id to record
 * DOWNLOADING, sizes, DONE or an error. onCreate restarts rows left downloading, before the first
 * command is handled.
 */
package com.exam.myvids.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.exam.myvids.general.Constants;
import com.exam.myvids.video.VideoDao;
import com.exam.myvids.video.VideoDaoFactory;
import com.exam.myvids.video.VideoItem;
import com.example.sdkgeneral.util.LogUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

/**
 * Runs the downloads of processor 3 with FileDownloader. The static calls hand a row to the
 * service; it keeps the row in VID_TABLE current and tells the download list through local
 * broadcasts: an item update on progress, a refresh when the row's state changes.
 */
public class DMService extends Service {

    /**
     * Log tag for the debug lines below.
     */
    public static final String TAG = DMService.class.getSimpleName();

    // rows with this processor code belong to FileDownloader; its task ids live in col_download_id
    public static final int PROCESSOR_FILE_DOWNLOADER = 3;

    /**
     * Receivers read the updated row from the KEY_VID_MODULE extra.
     */
    public static final String ACTION_UPDATE_MY_DOWNLOAD_ITEM = "com.exam.myvids.ACTION_UPDATE_MY_DOWNLOAD_ITEM";
    /**
     * Carries no extras; it only asks the list to reload.
     */
    public static final String ACTION_REFRESH_MY_DOWNLOAD = "com.exam.myvids.ACTION_REFRESH_MY_DOWNLOAD";
    /**
     * Extra key for the row, both in commands to the service and in update broadcasts.
     */
    public static final String KEY_VID_MODULE = "key_vid_module";

    /**
     * Private actions; only the static helpers create these intents.
     */
    private static final String ACTION_START = "com.exam.myvids.download.START";
    private static final String ACTION_PAUSE = "com.exam.myvids.download.PAUSE";
    private static final String ACTION_RESUME = "com.exam.myvids.download.RESUME";
    private static final String ACTION_STOP = "com.exam.myvids.download.STOP";
    private static final String ACTION_CANCEL = "com.exam.myvids.download.CANCEL";

    private VideoDao videoDao;

    public static void startDownload(Context context, VideoItem item) {
        sendToService(context, ACTION_START, item);
    }

    public static void pauseDownload(Context context, VideoItem item) {
        sendToService(context, ACTION_PAUSE, item);
    }

    public static void resumeDownload(Context context, VideoItem item) {
        sendToService(context, ACTION_RESUME, item);
    }

    public static void stopDownload(Context context, VideoItem item) {
        sendToService(context, ACTION_STOP, item);
    }

    public static void cancelDownload(Context context, VideoItem item) {
        sendToService(context, ACTION_CANCEL, item);
    }

    /**
     * startService creates the service if needed and then calls onStartCommand with this intent.
     */
    private static void sendToService(Context context, String action, VideoItem item) {
        Intent intent = new Intent(context, DMService.class);
        intent.setAction(action);
        intent.putExtra(KEY_VID_MODULE, item);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The factory's result is cast to VideoDao.
        videoDao = (VideoDao) VideoDaoFactory.newVideoDao();
        // Rows an earlier run left downloading get their task back; FileDownloader goes on from
        // the partial file, and only warns about a task that still runs.
        for (VideoItem item : videoDao.listDownloadingWithId()) {
            // Rows of other processors belong to other back ends and are skipped.
            if (item.downloadProcessor == PROCESSOR_FILE_DOWNLOADER) {
                start(item);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without an action or a row is ignored.
        if (intent != null && intent.getAction() != null) {
            VideoItem item = intent.getParcelableExtra(KEY_VID_MODULE);
            if (item != null) {
                LogUtil.logDebug(TAG, intent.getAction() + " " + item.rowId);
                switch (intent.getAction()) {
                    // Start and resume share a path because the same url and path give the same
                    // task id.
                    case ACTION_START:
                    case ACTION_RESUME:
                        start(item);
                        break;
                    case ACTION_PAUSE:
                        pause(item);
                        break;
                    case ACTION_STOP:
                        stop(item);
                        break;
                    case ACTION_CANCEL:
                        cancel(item);
                        break;
                    default:
                        break;
                }
            }
        }
        // After the system kills the service it is not restarted with a null intent; recovery
        // happens in onCreate on the next start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }

    private void start(VideoItem item) {
        // The same url and path give the same task id, so a resumed task continues its file.
        int downloadId = FileDownloader.getImpl().create(item.url)
                .setPath(item.getFilePath())
                .setListener(listener)
                .start();
        // Commands and the listener's callbacks both run on the main thread, so the id is saved
        // here before any callback can look the row up by it.
        item.downloadId = downloadId;
        // WAITING lasts until connected sets DOWNLOADING.
        item.downloadStatus = Constants.DownloadStatus.WAITING.code;
        videoDao.updateDownloadId(item.rowId, downloadId);
        videoDao.updateDownloadStatus(item.rowId, item.downloadStatus);
        // true also sends the refresh broadcast.
        sendUpdate(item, true);
    }

    private void pause(VideoItem item) {
        // Ids are stored as long; FileDownloader works with int ids.
        FileDownloader.getImpl().pause((int) item.downloadId);
        // The status is written at once; the paused callback only updates the byte count.
        item.downloadStatus = Constants.DownloadStatus.PAUSED.code;
        videoDao.updateDownloadStatus(item.rowId, item.downloadStatus);
        sendUpdate(item, true);
    }

    /**
     * Drops the task and its partial file; the row stays, cancelled, for the list to delete.
     */
    private void stop(VideoItem item) {
        // Pausing first stops the task before its file is cleared.
        FileDownloader.getImpl().pause((int) item.downloadId);
        FileDownloader.getImpl().clear((int) item.downloadId, item.getFilePath());
        item.downloadStatus = Constants.DownloadStatus.CANCELLED.code;
        videoDao.updateDownloadStatus(item.rowId, item.downloadStatus);
        sendUpdate(item, true);
    }

    /**
     * Drops the task, its partial file and the row, so the name is free for a new download.
     */
    private void cancel(VideoItem item) {
        FileDownloader.getImpl().pause((int) item.downloadId);
        FileDownloader.getImpl().clear((int) item.downloadId, item.getFilePath());
        // The row is deleted by its id as a string key.
        videoDao.deleteByKey(String.valueOf(item.rowId));
        // Only a refresh is sent; there is no row left to send as an update.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_REFRESH_MY_DOWNLOAD));
    }

    /**
     * Progress ticks pass false, so the list updates the one item without a full refresh.
     */
    private void sendUpdate(VideoItem item, boolean stateChanged) {
        Intent intent = new Intent(ACTION_UPDATE_MY_DOWNLOAD_ITEM);
        intent.putExtra(KEY_VID_MODULE, item);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if (stateChanged) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_REFRESH_MY_DOWNLOAD));
        }
    }

    /**
     * Callbacks arrive on the main thread; each finds its row by task id, and a row that is gone
     * (cancelled) is left alone.
     */
    private final FileDownloadListener listener = new FileDownloadListener() {

        // Nothing is written; the row stays WAITING.
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            // Matching on the processor too keeps ids of other back ends from being hit.
            VideoItem item = videoDao.findByDownloadId(task.getId(), PROCESSOR_FILE_DOWNLOADER);
            if (item != null) {
                // Only a positive total replaces the stored size.
                if (task.getLargeFileTotalBytes() > 0) {
                    item.size = task.getLargeFileTotalBytes();
                    videoDao.updateSize(item.rowId, item.size);
                }
                item.downloadStatus = Constants.DownloadStatus.DOWNLOADING.code;
                videoDao.updateDownloadStatus(item.rowId, item.downloadStatus);
                sendUpdate(item, true);
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Each tick writes bytes so far and sends an item update, but no refresh.
            updateDownloadSize(task);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // The PAUSED status was already written by pause(); this saves bytes so far.
            updateDownloadSize(task);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            VideoItem item = videoDao.findByDownloadId(task.getId(), PROCESSOR_FILE_DOWNLOADER);
            if (item != null) {
                // The size is taken from the finished file on disk, and downloadSize is set to the
                // same value, so progress reads full.
                item.size = new File(task.getTargetFilePath()).length();
                item.downloadSize = item.size;
                item.downloadStatus = Constants.DownloadStatus.DONE.code;
                // Flags the finished row as NEW so the list can mark it unseen.
                item.unseen = Constants.VersionTag.NEW.code;
                videoDao.updateSize(item.rowId, item.size);
                videoDao.updateDownloadSize(item.rowId, item.downloadSize);
                videoDao.updateDownloadStatus(item.rowId, item.downloadStatus);
                videoDao.updateUnseen(item.rowId, item.unseen);
                sendUpdate(item, true);
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            LogUtil.logDebug(TAG, "download " + task.getId() + " failed: " + e);
            // The row is read first, since the reset call is keyed by the same task id. The item
            // is then set to id 0 and ERROR by hand because it is not re-read.
            VideoItem item = videoDao.findByDownloadId(task.getId(), PROCESSOR_FILE_DOWNLOADER);
            videoDao.resetFailedDownload(PROCESSOR_FILE_DOWNLOADER, task.getId());
            if (item != null) {
                item.downloadId = 0;
                item.downloadStatus = Constants.DownloadStatus.ERROR.code;
                sendUpdate(item, true);
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            // A task with this id is already running, for example one restarted in onCreate; it is
            // only logged.
            LogUtil.logDebug(TAG, "download " + task.getId() + " is already running");
        }

        private void updateDownloadSize(BaseDownloadTask task) {
            VideoItem item = videoDao.findByDownloadId(task.getId(), PROCESSOR_FILE_DOWNLOADER);
            if (item != null) {
                // The large-file getter returns a long, so byte counts past the int range are
                // kept.
                item.downloadSize = task.getLargeFileSoFarBytes();
                videoDao.updateDownloadSize(item.rowId, item.downloadSize);
                sendUpdate(item, false);
            }
        }
    };
}
