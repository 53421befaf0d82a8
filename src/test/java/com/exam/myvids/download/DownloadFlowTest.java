package com.exam.myvids.download;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.exam.myvids.general.Constants.DownloadStatus;
import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.host.GraphStandIn;
import com.exam.myvids.video.VideoDao;
import com.exam.myvids.video.VideoDaoFactory;
import com.exam.myvids.video.VideoItem;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The prepare dialog as the video list opens it (the installer check is passed by starting the
 * dialog directly), and DMService fetching the bytes from the Graph stand-in with FileDownloader.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest {

    // one downloader service for the JVM, as a device has one :filedownloader process
    private static IBinder downloader;
    private Application app;
    private String base;
    private File dir;
    private DMService service;
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        base = GraphStandIn.start();
        dir = new File(app.getFilesDir(), "MyVids");
        dir.mkdirs();
        AppPrefs.setDefaultDir(app, dir.getAbsolutePath());
        // Host's part: the disk's free space, the binder Robolectric hands to bindService, and
        // unbatched UI messages (Robolectric clears the main looper's queue between tests).
        ShadowStatFs.registerStats(dir, 100000, 50000, 50000);
        FileDownloader.setGlobalPost2UIInterval(0);
        if (downloader == null) {
            downloader = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent());
        }
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloader);
        service = Robolectric.buildService(DMService.class).create().get();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter(DMService.ACTION_UPDATE_MY_DOWNLOAD_ITEM);
        filter.addAction(DMService.ACTION_REFRESH_MY_DOWNLOAD);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    private VideoDao dao() {
        return (VideoDao) VideoDaoFactory.newVideoDao();
    }

    /** Hands the intents the app sent to DMService to the service, as the system would. */
    private void runServices() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (DMService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VideoItem row(long rowId) {
        for (VideoItem item : dao().queryAll(false)) {
            if (item.rowId == rowId) {
                return item;
            }
        }
        return null;
    }

    private VideoItem waitFor(long rowId, int status) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            runServices();
            VideoItem item = row(rowId);
            if (item != null && item.downloadStatus == status) {
                return item;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("row " + rowId + " never reached status " + status + ": " + row(rowId).downloadStatus);
    }

    private VideoItem insert(String file, int status) {
        VideoItem item = new VideoItem();
        item.url = base + "/files/" + file;
        item.parentDir = dir.getAbsolutePath();
        item.fileName = status + file;
        item.downloadStatus = status;
        item.downloadProcessor = 3;
        item.rowId = dao().insert(item);
        return item;
    }

    @Test
    public void pauseResumeStopAndFailureChangeTheRow() throws Exception {
        VideoItem paused = insert("clip1.mp4", DownloadStatus.WAITING.code);
        DMService.pauseDownload(app, paused);
        runServices();
        assertEquals(DownloadStatus.PAUSED.code, row(paused.rowId).downloadStatus);

        DMService.resumeDownload(app, row(paused.rowId));
        waitFor(paused.rowId, DownloadStatus.DONE.code);

        VideoItem stopped = insert("clip2.mp4", DownloadStatus.PAUSED.code);
        DMService.stopDownload(app, stopped);
        runServices();
        assertEquals(DownloadStatus.CANCELLED.code, row(stopped.rowId).downloadStatus);

        VideoItem missing = insert("missing.mp4", DownloadStatus.WAITING.code);
        DMService.startDownload(app, missing);
        VideoItem failed = waitFor(missing.rowId, DownloadStatus.ERROR.code);
        assertEquals(0, failed.downloadId);
        assertFalse(new File(dir, missing.fileName).exists());
    }
}
