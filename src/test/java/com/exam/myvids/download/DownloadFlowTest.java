/*
 * Drives the download flow end to end under Robolectric. setUp gives each test a fresh download
 * folder saved as the default, registered free space, the shared FileDownloader binder and a new
 * DMService, and records that service's local broadcasts. Robolectric only records startService
 * calls, so runServices hands them to the service by hand, and waitFor repeats that while polling
 * the database row for a status. The tests cover the prepare dialog's fields, rename and folder
 * choice, replacing an existing file, and the pause, resume, stop and failure status changes.
 */
package com.exam.myvids.download;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.exam.myvids.R;
import com.exam.myvids.general.Constants.DownloadStatus;
import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.host.GraphStandIn;
import com.exam.myvids.module.preparedownload.ChangeTitleDialog;
import com.exam.myvids.module.preparedownload.PrepareDownloadDialog;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The prepare dialog as the video list opens it (the installer check is passed by starting the
 * dialog directly), and DMService fetching the bytes from the Graph stand-in with FileDownloader.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest {

    // one downloader service for the JVM, as a device has one :filedownloader process
    private static IBinder downloader;
    /**
     * The application Robolectric builds for the current test.
     */
    private Application app;
    /**
     * Base URL from GraphStandIn.start(); every download URL is this plus "/files/" and a file
     * name.
     */
    private String base;
    /**
     * Download root under the app's files dir; its path is also saved as the default folder.
     */
    private File dir;
    /**
     * Built with create() only, so it receives start intents solely through runServices.
     */
    private DMService service;
    /**
     * Every UPDATE or REFRESH broadcast the service sent, in order; JUnit builds a new test
     * instance per test, so each test starts with an empty list.
     */
    private final List<Intent> received = new ArrayList<>();

    /**
     * Runs before every test; the folder is saved to prefs before any dialog opens, and the first
     * test expects the prepare dialog to show it.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        base = GraphStandIn.start();
        dir = new File(app.getFilesDir(), "MyVids");
        // Created before registerStats and before any chooser lists folders beneath it.
        dir.mkdirs();
        AppPrefs.setDefaultDir(app, dir.getAbsolutePath());
        // Host's part: the disk's free space, the binder Robolectric hands to bindService, and
        // unbatched UI messages (Robolectric clears the main looper's queue between tests).
        ShadowStatFs.registerStats(dir, 100000, 50000, 50000);
        FileDownloader.setGlobalPost2UIInterval(0);
        // Built only in the first test of the JVM; later tests reuse the same binder and whatever
        // state it still holds.
        if (downloader == null) {
            downloader = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent());
        }
        // Registered again in each test, because the application and its shadow are new each time,
        // so bindService for the downloader's service gets the shared binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloader);
        service = Robolectric.buildService(DMService.class).create().get();
        // Collects intents for the broadcast assertions in the first test.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        // Only these two actions are admitted, which the first test's else branch relies on.
        IntentFilter filter = new IntentFilter(DMService.ACTION_UPDATE_MY_DOWNLOAD_ITEM);
        filter.addAction(DMService.ACTION_REFRESH_MY_DOWNLOAD);
        // LocalBroadcastManager delivers through the main looper, so intents land in received only
        // when runServices idles it.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    /**
     * Each call gets a DAO from the factory; the tests read and insert through it to see the rows
     * the dialog and the service write.
     */
    private VideoDao dao() {
        return (VideoDao) VideoDaoFactory.newVideoDao();
    }

    /** Hands the intents the app sent to DMService to the service, as the system would. */
    private void runServices() {
        // Advancing the main looper 20 ms first runs posts due within that time, which may call
        // startService.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent intent;
        // getNextStartedService removes each intent it returns, so the loop drains the queue,
        // intents queued while it runs included.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Intents for any other service are dropped without being run.
            if (DMService.class.getName().equals(intent.getComponent().getClassName())) {
                // Flags 0 and start id 1 for every intent.
                service.onStartCommand(intent, 0, 1);
            }
        }
        // Runs what onStartCommand posted to the main looper, local broadcasts among them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Linear scan of all rows; null once the row is gone.
     */
    private VideoItem row(long rowId) {
        for (VideoItem item : dao().queryAll(false)) {
            if (item.rowId == rowId) {
                return item;
            }
        }
        return null;
    }

    private VideoItem waitFor(long rowId, int status) throws InterruptedException {
        // Up to 500 rounds of runServices plus a 20 ms sleep, so roughly 10 s plus processing
        // before giving up.
        for (int i = 0; i < 500; i++) {
            runServices();
            VideoItem item = row(rowId);
            if (item != null && item.downloadStatus == status) {
                return item;
            }
            // A real sleep rather than looper time, since FileDownloader moves bytes on its own
            // threads.
            Thread.sleep(20);
        }
        // The message carries the last status seen, which tells a stuck row from one in a wrong
        // state.
        throw new AssertionError("row " + rowId + " never reached status " + status + ": " + row(rowId).downloadStatus);
    }

    private PrepareDownloadDialog openPrepare(AppCompatActivity activity, String title, String file) {
        // built as FetchVideoListActivity builds it: source, content length, extension
        VideoItem item = new VideoItem();
        item.title = title;
        item.extraStrings = new String[]{base + "/files/" + file};
        // Length of the local clip the download is later compared against, so the size line
        // reflects that clip.
        item.extraLongs = new long[]{new File("stubs/data/graph/files/" + file).length()};
        // This extension becomes the saved file's suffix, as in "Summer-day.mp4".
        item.extraStringList = new String[]{"mp4"};
        PrepareDownloadDialog prepare = PrepareDownloadDialog.newInstance(item);
        prepare.show(activity.getSupportFragmentManager(), PrepareDownloadDialog.TAG);
        // Idling commits the fragment transaction so getDialog() returns the dialog to the caller.
        shadowOf(Looper.getMainLooper()).idle();
        return prepare;
    }

    /**
     * Assumes the view with that id is a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Walks one item through every prepare-dialog control, then the full download of clip1.mp4
     * into the chosen sub folder.
     */
    @Test
    public void prepareShowsItemRenameAndFolderThenDownloadEndsDone() throws Exception {
        // setup() takes the activity to resumed so dialog fragments can be shown on it.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PrepareDownloadDialog prepare = openPrepare(activity, "My clip!", "clip1.mp4");
        Dialog dialog = prepare.getDialog();
        assertEquals("My clip!", text(dialog, R.id.text_view_title));
        // The location starts at the default folder saved in setUp.
        assertEquals(dir.getAbsolutePath(), text(dialog, R.id.text_view_location));
        assertEquals("mp4", text(dialog, R.id.text_view_ext));
        // Only the leading digit is checked, so the unit and decimals of the size text may change.
        assertTrue(text(dialog, R.id.text_view_size).startsWith("3"));
        assertTrue(text(dialog, R.id.text_view).startsWith("Used "));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progress_bar)).getMax());

        // rename: one character is refused once, then the new title is taken
        dialog.findViewById(R.id.title_container).performClick();
        // Idling lets the ChangeTitleDialog fragment commit so findFragmentByTag finds it.
        shadowOf(Looper.getMainLooper()).idle();
        ChangeTitleDialog rename = (ChangeTitleDialog) activity.getSupportFragmentManager().findFragmentByTag(ChangeTitleDialog.TAG);
        Dialog renameDialog = rename.getDialog();
        // The rename field starts with the current title.
        assertEquals("My clip!", ((EditText) renameDialog.findViewById(R.id.edit_text_file_name)).getText().toString());
        ((EditText) renameDialog.findViewById(R.id.edit_text_file_name)).setText("a");
        renameDialog.findViewById(R.id.button_submit).performClick();
        // A refused title shows the error view and keeps the dialog open, with no idling needed.
        assertEquals(View.VISIBLE, renameDialog.findViewById(R.id.text_view_error_message).getVisibility());
        assertTrue(renameDialog.isShowing());
        ((EditText) renameDialog.findViewById(R.id.edit_text_file_name)).setText("Summer day");
        renameDialog.findViewById(R.id.button_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(renameDialog.isShowing());
        // The accepted title replaces the one in the prepare dialog.
        assertEquals("Summer day", text(dialog, R.id.text_view_title));

        // folder: open a sub folder in the chooser and select it
        File sub = new File(dir, "sub");
        // Created before the chooser opens, so its list includes the folder.
        sub.mkdirs();
        dialog.findViewById(R.id.location_container).performClick();
        // The folder chooser is a platform AlertDialog, so the shadow's latest one is it.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) chooser.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are File objects, so the match is File.equals on the path.
            if (sub.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
        // The positive button confirms the selected folder.
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sub.getAbsolutePath(), text(dialog, R.id.text_view_location));

        dialog.findViewById(R.id.button_download).performClick();
        // The click inserts the row at once, before any service intent is handled.
        List<VideoItem> rows = dao().queryAll(false);
        assertEquals(1, rows.size());
        assertEquals(DownloadStatus.WAITING.code, rows.get(0).downloadStatus);
        // Rows inserted by hand below use the same processor value, 3.
        assertEquals(3, rows.get(0).downloadProcessor);

        // Polls until FileDownloader and DMService finish and mark the row DONE.
        VideoItem done = waitFor(rows.get(0).rowId, DownloadStatus.DONE.code);
        // The title "Summer day" and extension "mp4" give the saved name "Summer-day.mp4", placed
        // in the chosen sub folder.
        File target = new File(sub, "Summer-day.mp4");
        byte[] expected = Files.readAllBytes(new File("stubs/data/graph/files/clip1.mp4").toPath());
        assertArrayEquals(expected, Files.readAllBytes(target.toPath()));
        // size and downloadSize both equal the full byte count once done.
        assertEquals(expected.length, done.size);
        assertEquals(expected.length, done.downloadSize);
        // A finished download is flagged as unseen.
        assertEquals(1, done.unseen);
        boolean update = false;
        boolean refresh = false;
        // update needs at least one UPDATE broadcast carrying this row in DONE state; any other
        // intent here must be a REFRESH.
        for (Intent intent : received) {
            if (DMService.ACTION_UPDATE_MY_DOWNLOAD_ITEM.equals(intent.getAction())) {
                // The row travels as a Parcelable under "key_vid_module".
                VideoItem sent = intent.getExtras().getParcelable("key_vid_module");
                update |= sent.rowId == done.rowId && sent.downloadStatus == DownloadStatus.DONE.code;
            } else {
                refresh = true;
            }
        }
        assertTrue(update);
        assertTrue(refresh);
    }

    /**
     * An earlier PAUSED row already owns the file the new title maps to; confirming replaces both
     * with a new download of different content.
     */
    @Test
    public void existingFileIsOverwrittenAfterCancellingItsDownload() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The title "Old clip" used below maps to this same name.
        File target = new File(dir, "Old-clip.mp4");
        FileOutputStream out = new FileOutputStream(target);
        // Short non-video bytes, so a surviving old file would fail the final comparison.
        out.write("stale".getBytes());
        out.close();
        VideoItem old = new VideoItem();
        // The old row points at clip1.mp4 and the new one at clip2.mp4, so the final bytes show
        // which download wrote the file.
        old.url = base + "/files/clip1.mp4";
        old.parentDir = dir.getAbsolutePath();
        old.fileName = target.getName();
        old.downloadStatus = DownloadStatus.PAUSED.code;
        old.downloadProcessor = 3;
        old.rowId = dao().insert(old);

        PrepareDownloadDialog prepare = openPrepare(activity, "Old clip", "clip2.mp4");
        prepare.getDialog().findViewById(R.id.button_download).performClick();
        // Instead of starting, the click shows a dialog about the existing file, and no row is
        // added yet.
        Dialog exists = ShadowDialog.getLatestDialog();
        assertEquals(1, dao().queryAll(false).size());
        // Confirming queues intents that runServices hands to DMService, which removes the old row
        // and its file.
        exists.findViewById(R.id.button_positive).performClick();
        runServices();
        assertEquals(0, dao().queryAll(false).size());
        assertFalse(target.exists());

        // The new row appears only after the looper clock moves further, so the new download is
        // started by a delayed post of at most a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<VideoItem> rows = dao().queryAll(false);
        assertEquals(1, rows.size());
        waitFor(rows.get(0).rowId, DownloadStatus.DONE.code);
        // The file now holds clip2.mp4's bytes, not "stale" or clip1's.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/graph/files/clip2.mp4").toPath()),
                Files.readAllBytes(target.toPath()));
    }

    /**
     * Inserts a row directly, skipping the dialog; the file name is the status code prefixed to
     * the clip name, so rows for one clip in different states get separate files.
     */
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

    /**
     * Exercises each DMService entry point on rows inserted by hand.
     */
    @Test
    public void pauseResumeStopAndFailureChangeTheRow() throws Exception {
        VideoItem paused = insert("clip1.mp4", DownloadStatus.WAITING.code);
        // Pausing a row that has not started still sets it PAUSED.
        DMService.pauseDownload(app, paused);
        runServices();
        assertEquals(DownloadStatus.PAUSED.code, row(paused.rowId).downloadStatus);

        // Passes the re-read row, which carries the PAUSED status.
        DMService.resumeDownload(app, row(paused.rowId));
        waitFor(paused.rowId, DownloadStatus.DONE.code);

        VideoItem stopped = insert("clip2.mp4", DownloadStatus.PAUSED.code);
        // Stopping keeps the row and marks it CANCELLED.
        DMService.stopDownload(app, stopped);
        runServices();
        assertEquals(DownloadStatus.CANCELLED.code, row(stopped.rowId).downloadStatus);

        // The test expects no file of this name to be served, so the request fails.
        VideoItem missing = insert("missing.mp4", DownloadStatus.WAITING.code);
        DMService.startDownload(app, missing);
        VideoItem failed = waitFor(missing.rowId, DownloadStatus.ERROR.code);
        // A failed row keeps downloadId 0 and leaves no file behind.
        assertEquals(0, failed.downloadId);
        assertFalse(new File(dir, missing.fileName).exists());
    }
}
