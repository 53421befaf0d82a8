/*
 * Tests the downloads screen end to end under Robolectric: MyDownloadActivity hosts
 * MyDownloadFragment, whose list shows VideoDao rows grouped under day headers. Each test first
 * writes rows, and real files when asked, into a temporary folder through row, then starts the
 * screen. It waits with settle until the list reaches the expected count, because loading and file
 * work finish later and answer through the main looper. Actions go through tapping a row to get
 * its bottom sheet and handing a menu id to the fragment's onClick. Results are checked on disk
 * and by reading rows back through stored, while the last tests drive MyDownloadUI and RenameTask
 * directly.
 */
package com.exam.myvids.module.mydownload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.exam.myvids.R;
import com.exam.myvids.download.DMService;
import com.exam.myvids.general.Constants.DownloadStatus;
import com.exam.myvids.general.Constants.VersionTag;
import com.exam.myvids.general.Constants.VideoSource;
import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.helper.DownloadStatusHelper;
import com.exam.myvids.host.GraphStandIn;
import com.exam.myvids.module.preparedownload.ChangeTitleDialog;
import com.exam.myvids.module.pwd.PwdActivity;
import com.exam.myvids.module.videoplayback.VidPlayback2Activity;
import com.exam.myvids.video.VideoDao;
import com.exam.myvids.video.VideoDaoFactory;
import com.exam.myvids.video.VideoItem;
import com.example.sdkgeneral.ui.CommonDialog;
import com.example.sdkgeneral.util.FileSizeFormatter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadTest {
    /**
     * One day in milliseconds. The first test dates a row 3 days back so it falls under a dated
     * header instead of today's.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * A fresh folder for each test, removed afterwards, and every row made by row() points its
     * parentDir into it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private VideoDao dao;
    private File dir;
    private MyDownloadActivity activity;
    private MyDownloadFragment fragment;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Rows inserted through this DAO are the ones the screen loads, and stored() reads changes
        // back through it.
        dao = (VideoDao) VideoDaoFactory.newVideoDao();
        dir = tmp.newFolder("vids");
    }

    /**
     * Inserts a row whose sizes start at 2048 total and 512 downloaded, which is what makes a
     * downloading row show 25% (512 / 2048). With withFile a 3000-byte file is written and size
     * becomes its length, 3000. rowId is taken from the insert so tests can find the row again.
     */
    private VideoItem row(String title, int status, int source, long time, boolean withFile) throws Exception {
        VideoItem v = new VideoItem();
        v.title = title;
        v.fileName = title + ".mp4";
        v.extension = "mp4";
        v.parentDir = dir.getPath();
        v.downloadStatus = status;
        v.source = source;
        v.downloadTime = time;
        v.unseen = VersionTag.NEW.code;
        v.size = 2048;
        v.downloadSize = 512;
        if (withFile) {
            v.size = write(new File(dir, v.fileName), 3000).length();
        }
        v.rowId = dao.insert(v);
        return v;
    }

    private static File write(File f, int bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    /**
     * Searches both queryAll(false) and queryAll(true), so a row is found whichever result it
     * belongs to as lock and unlock move it between them. Returns null when neither holds it.
     */
    private VideoItem stored(long id) {
        ArrayList<VideoItem> all = dao.queryAll(false);
        all.addAll(dao.queryAll(true));
        for (VideoItem v : all) {
            if (v.rowId == id) return v;
        }
        return null;
    }

    /** Runs the main looper until the condition holds, while the loader threads and tasks work. */
    private static void settle(BooleanSupplier done) throws Exception {
        // At most 500 rounds with 10 ms sleeps. The final idle delivers anything posted during the
        // last step, and the assert fails the test if the condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * rows counts header entries too: a single row gives 2 (its day header plus the row), and two
     * rows on different days give 4.
     */
    private void start(int rows) throws Exception {
        activity = Robolectric.setupActivity(MyDownloadActivity.class);
        fragment = (MyDownloadFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        list = (ListView) fragment.getView().findViewById(R.id.list_view);
        settle(() -> list.getAdapter().getCount() == rows);
    }

    /**
     * Adapter position of the entry whose id equals rowId, or -1 when no entry has it.
     */
    private int position(long rowId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == rowId) return i;
        }
        return -1;
    }

    /** Taps the row and returns the bottom sheet it opens. */
    private BottomSheet tap(long rowId) {
        int pos = position(rowId);
        list.performItemClick(null, pos, rowId);
        // The sheet is shown during the click itself, so the latest dialog is the one this tap
        // opened.
        return (BottomSheet) ShadowDialog.getLatestDialog();
    }

    private MyDownloadUI rowView(int pos) {
        // Builds a view for the position without a recycled view, so it reflects the adapter's
        // current item.
        View v = list.getAdapter().getView(pos, null, list);
        return (MyDownloadUI) v.findViewById(R.id.my_download_item_ui);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks a folder in the chooser dialog that is showing and confirms it. */
    private static void chooseFolder(File folder) {
        // Matches each adapter item against the File by equals and clicks the match, then presses
        // the positive button to confirm the pick.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView files = (ListView) chooser.findViewById(R.id.list_view);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (folder.equals(files.getAdapter().getItem(i))) files.performItemClick(null, i, i);
        }
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void confirm() {
        ((CommonDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.button_positive).performClick();
    }

    @Test
    public void listShowsRowsUnderDayHeadersAndImportAddsLocalRow() throws Exception {
        long old = System.currentTimeMillis() - 3 * DAY;
        VideoItem done = row("Old clip", DownloadStatus.DONE.code, VideoSource.DOWNLOAD.code, old, true);
        VideoItem running = row("Running", DownloadStatus.DOWNLOADING.code, VideoSource.DOWNLOAD.code,
                System.currentTimeMillis(), false);
        // A file on disk with no row yet: importing it should add a fifth entry.
        File local = write(new File(dir, "holiday.mp4"), 5000);
        // The default folder is the temp folder, so the chooser opened by the import action lists
        // holiday.mp4.
        AppPrefs.setDefaultDir(org.robolectric.RuntimeEnvironment.getApplication(), dir.getPath());
        // Two rows on different days: two headers plus two rows make 4 entries.
        start(4);

        // Import through the options menu and the file chooser.
        shadowOf(activity).clickMenuItem(R.id.action_import);
        // Clicking the file in this chooser is enough to import it: unlike chooseFolder, no
        // positive button is pressed.
        ListView files = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_view);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (local.equals(files.getAdapter().getItem(i))) files.performItemClick(null, i, i);
        }
        // The new row joins today's existing group, so no header is added and the count goes from
        // 4 to 5.
        settle(() -> list.getAdapter().getCount() == 5);
        VideoItem imported = dao.findByParentAndFileName(dir.getPath(), "holiday.mp4").get(0);
        assertEquals(DownloadStatus.DONE.code, imported.downloadStatus);
        assertEquals(VideoSource.LOCAL.code, imported.source);
        // The title is the file name without its extension, so holiday.mp4 gives holiday, and the
        // size is read from the 5000-byte file.
        assertEquals("holiday", imported.title);
        assertEquals(5000, imported.size);

        // Expected order: today's header, the imported row created last, the running row, then the
        // older day's header formatted as MMM dd, yyyy in the default locale, and its row.
        String today = activity.getString(R.string.download_item_header_today);
        assertEquals(today, list.getAdapter().getItem(0));
        assertEquals(imported.rowId, list.getAdapter().getItemId(1));
        assertEquals(running.rowId, list.getAdapter().getItemId(2));
        assertEquals(new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(old), list.getAdapter().getItem(3));
        assertEquals(done.rowId, list.getAdapter().getItemId(4));

        MyDownloadUI ui = rowView(1);
        assertEquals("holiday", text(ui, R.id.text_view_file_name));
        assertEquals("Done", text(ui, R.id.text_view_status));
        assertEquals(View.VISIBLE, ui.findViewById(R.id.text_view_unseen).getVisibility());
        // Imported local rows show the folder icon, while downloaded rows show the cloud icon
        // checked below.
        assertEquals(R.drawable.ic_folder_black_24dp,
                shadowOf(((android.widget.ImageView) ui.findViewById(R.id.image_view_source)).getDrawable()).getCreatedFromResId());
        ui = rowView(2);
        assertEquals("Downloading", text(ui, R.id.text_view_status));
        // 512 of 2048 bytes downloaded gives the " | 25%" suffix after the size text.
        assertTrue(text(ui, R.id.text_view_size).endsWith(" | 25%"));
        assertEquals(View.VISIBLE, ui.findViewById(R.id.image_button_pause).getVisibility());
        assertEquals(R.drawable.ic_cloud_download_black_24dp,
                shadowOf(((android.widget.ImageView) ui.findViewById(R.id.image_view_source)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void importOfFileWithoutExtensionShowsError() throws Exception {
        // No rows means no headers, so the list starts with 0 entries.
        start(0);
        // Calls onPathSelected directly, skipping the chooser. A file without an extension must
        // raise the import error dialog and add no row.
        fragment.onPathSelected(write(new File(dir, "noext"), 10).getPath());
        settle(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        assertEquals(activity.getString(R.string.my_download_import_error_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_view_message)).getText().toString());
        assertTrue(dao.queryAll(false).isEmpty());
    }

    @Test
    public void fileActionsChangeFileAndDatabase() throws Exception {
        VideoItem v = row("clip", DownloadStatus.DONE.code, VideoSource.DOWNLOAD.code, System.currentTimeMillis(), true);
        File dest = tmp.newFolder("vids", "copies");
        File moved = tmp.newFolder("vids", "moved");
        start(2);

        // A finished row's sheet offers lock but neither stop nor unlock.
        BottomSheet sheet = tap(v.rowId);
        assertNull(sheet.getMenu().findItem(R.id.action_stop));
        assertNull(sheet.getMenu().findItem(R.id.action_unlock));
        assertNotNull(sheet.getMenu().findItem(R.id.action_lock));

        // Rename: the file and the row follow the new name.
        fragment.onClick(sheet, R.id.action_rename);
        // The rename dialog is added through a fragment transaction, so the looper is idled before
        // looking it up by tag. Submitting through its listener renames the file and the row's
        // title at once, while the list only catches up later, hence the settle.
        shadowOf(Looper.getMainLooper()).idle();
        ((ChangeTitleDialog) activity.getSupportFragmentManager().findFragmentByTag(ChangeTitleDialog.TAG)).listener.onSubmit("renamed.mp4");
        assertTrue(new File(dir, "renamed.mp4").exists());
        assertFalse(new File(dir, "clip.mp4").exists());
        assertEquals("renamed", stored(v.rowId).title);
        settle(() -> "renamed".equals(((VideoItem) list.getAdapter().getItem(1)).title));

        // Details show the row's fields.
        fragment.onClick(tap(v.rowId), R.id.action_details);
        // Same idle as for rename, so the details dialog fragment and its dialog exist before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog details = ((DetailsDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DetailsDialogFragment.TAG)).getDialog();
        // The fields are found from the root view of one known field in the dialog.
        View root = details.findViewById(R.id.text_view_path).getRootView();
        assertEquals(activity.getString(R.string.vid_source_download), text(root, R.id.text_view_source));
        assertEquals("renamed", text(root, R.id.text_view_title));
        assertEquals("renamed.mp4", text(root, R.id.text_view_file_name));
        assertEquals("mp4", text(root, R.id.text_view_type));
        assertEquals(new File(dir, "renamed.mp4").getPath(), text(root, R.id.text_view_path));
        details.dismiss();

        // Duplicate copies the file and adds no row.
        fragment.onClick(tap(v.rowId), R.id.action_duplicate);
        // The copy finishes in the background, so the test waits for the new file. The source file
        // stays, and the row count stays at 1.
        chooseFolder(dest);
        settle(() -> new File(dest, "renamed.mp4").exists());
        assertTrue(new File(dir, "renamed.mp4").exists());
        assertEquals(1, dao.queryAll(false).size());

        // Cut moves the file and the row's folder.
        fragment.onClick(tap(v.rowId), R.id.action_cut);
        chooseFolder(moved);
        // Cut rewrites the row's parentDir once the move is done, and the file leaves the old
        // folder.
        settle(() -> moved.getPath().equals(stored(v.rowId).parentDir));
        assertTrue(new File(moved, "renamed.mp4").exists());
        assertFalse(new File(dir, "renamed.mp4").exists());
        settle(() -> moved.getPath().equals(((VideoItem) list.getAdapter().getItem(1)).parentDir));

        // Play marks the row seen and opens the player with the file.
        fragment.onClick(tap(v.rowId), R.id.action_play);
        // The player start is read with no waiting: its data is the file's path, and the row is
        // already marked OLD, meaning seen.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VidPlayback2Activity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(moved, "renamed.mp4").getPath(), play.getData().toString());
        assertEquals(VersionTag.OLD.code, stored(v.rowId).unseen);

        // Share hands the file over as a content uri the receiving app may read.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/mp4"),
                ShadowResolveInfo.newResolveInfo("Other", "other.app", "other.app.Share"));
        // With one receiver registered for video/mp4 sends, the started intent is a chooser
        // wrapping the send in EXTRA_INTENT.
        fragment.onClick(tap(v.rowId), R.id.action_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream must be a content uri, not a file path, and must carry the read grant flag
        // for the receiving app.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Delete removes file and row.
        fragment.onClick(tap(v.rowId), R.id.action_delete);
        // Delete waits for the CommonDialog confirm. File and row are gone right after the click,
        // and the list empties later.
        confirm();
        assertFalse(new File(moved, "renamed.mp4").exists());
        assertNull(stored(v.rowId));
        settle(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void lockHidesRowAndFabWithPinListsLockedRowsForUnlock() throws Exception {
        VideoItem v = row("secret", DownloadStatus.DONE.code, VideoSource.DOWNLOAD.code, System.currentTimeMillis(), true);
        // The stored PIN is the value that lock copies into the row's password.
        AppPrefs.setProtectPassword(org.robolectric.RuntimeEnvironment.getApplication(), "123456");
        start(2);

        fragment.onClick(tap(v.rowId), R.id.action_lock);
        // Lock is done once the row's password equals the stored PIN. By then the file carries a
        // .myvids name, and the original name is kept in archiveName.
        settle(() -> "123456".equals(stored(v.rowId).password));
        VideoItem locked = stored(v.rowId);
        assertEquals("secret.mp4", locked.archiveName);
        assertTrue(locked.fileName.endsWith(".myvids"));
        assertTrue(new File(dir, locked.fileName).exists());
        assertFalse(new File(dir, "secret.mp4").exists());
        // The locked row leaves the normal list, taking its header with it, so the count drops
        // from 2 to 0.
        settle(() -> list.getAdapter().getCount() == 0);

        // The FAB asks for the PIN; a confirmed PIN lists the locked rows.
        fragment.getView().findViewById(R.id.fab_protected).performClick();
        // The FAB asks PwdActivity for a result with 3 in key_pwd_type.
        ShadowActivity.IntentForResult pin = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PwdActivity.class.getName(), pin.intent.getComponent().getClassName());
        assertEquals(3, pin.intent.getIntExtra("key_pwd_type", 0));
        // Feeding RESULT_OK back makes the fragment list the locked rows: one header plus the row
        // gives 2 entries.
        shadowOf(activity).receiveResult(pin.intent, Activity.RESULT_OK, null);
        settle(() -> list.getAdapter().getCount() == 2);

        BottomSheet sheet = tap(v.rowId);
        // A locked row's sheet drops lock and rename, and the test then uses unlock from the same
        // sheet.
        assertNull(sheet.getMenu().findItem(R.id.action_lock));
        assertNull(sheet.getMenu().findItem(R.id.action_rename));
        fragment.onClick(sheet, R.id.action_unlock);
        // stored() reads two queries; the unlock's UPDATE may land between them, so "not found" means "not yet".
        settle(() -> {
            VideoItem now = stored(v.rowId);
            return now != null && "secret.mp4".equals(now.fileName);
        });
        // Unlock renames the file back to its archiveName and sets the password to an empty
        // string.
        assertTrue(new File(dir, "secret.mp4").exists());
        assertEquals("", stored(v.rowId).password);
    }

    @Test
    public void stopAsksServiceAndSearchFiltersByTitle() throws Exception {
        VideoItem running = row("Cat running", DownloadStatus.DOWNLOADING.code, VideoSource.DOWNLOAD.code,
                System.currentTimeMillis(), false);
        row("Dog", DownloadStatus.DONE.code, VideoSource.DOWNLOAD.code, System.currentTimeMillis(), true);
        row("black CAT", DownloadStatus.DONE.code, VideoSource.DOWNLOAD.code, System.currentTimeMillis(), true);
        // Three rows on the same day: one header plus three rows give 4 entries.
        start(4);

        // The filter ignores case: cat matches Cat running and black CAT but not Dog, leaving one
        // header plus two rows, 3 entries.
        assertTrue(fragment.onQueryTextChange("cat"));
        settle(() -> list.getAdapter().getCount() == 3);
        assertEquals("black CAT", ((VideoItem) list.getAdapter().getItem(1)).title);
        assertEquals("Cat running", ((VideoItem) list.getAdapter().getItem(2)).title);

        BottomSheet sheet = tap(running.rowId);
        // A downloading row's sheet holds only the stop action.
        assertEquals(1, sheet.getMenu().size());
        fragment.onClick(sheet, R.id.action_stop);
        confirm();
        // After the confirm, stopping goes to DMService as a started service intent.
        Intent stop = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DMService.class.getName(), stop.getComponent().getClassName());
    }

    @Test
    public void recreatedScreenKeepsOneListAndReattachedRowGetsUpdates() throws Exception {
        VideoItem v = row("clip", DownloadStatus.DOWNLOADING.code, VideoSource.DOWNLOAD.code, System.currentTimeMillis(), false);
        // recreate rebuilds the activity after setup. The fragment manager must then hold exactly
        // one fragment, with no second copy added beside the restored one.
        ActivityController<MyDownloadActivity> screen = Robolectric.buildActivity(MyDownloadActivity.class).setup().recreate();
        activity = screen.get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        fragment = (MyDownloadFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        list = (ListView) fragment.getView().findViewById(R.id.list_view);
        settle(() -> list.getAdapter().getCount() == 2);

        // A row taken off the window and put back (as the list does when it recycles) still follows its item.
        View item = list.getAdapter().getView(1, null, list);
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        root.addView(item);
        root.removeView(item);
        root.addView(item);
        // Only the broadcast carries the new status, since the row in the DAO is not rewritten, so
        // the text can come only from the broadcast.
        v.downloadStatus = DownloadStatus.PAUSED.code;
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("com.exam.myvids.ACTION_UPDATE_MY_DOWNLOAD_ITEM").putExtra("key_vid_module", v));
        // Local broadcasts are delivered through the main looper, hence the idle before reading
        // the status text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadStatusHelper.getStatusName(activity, DownloadStatus.PAUSED.code), text(item, R.id.text_view_status));
    }

    @Test
    public void sizeLookupStoresTheSizeOfTheItemItStartedForAfterTheRowIsRebound() throws Exception {
        // Started empty, so the rows inserted next are not in the list and the test works on a
        // standalone MyDownloadUI.
        start(0);
        VideoItem waiting = row("waiting", DownloadStatus.WAITING.code, VideoSource.DOWNLOAD.code, System.currentTimeMillis(), false);
        // waiting gets size 0 in the DAO and a URL under the address from GraphStandIn.start(), so
        // binding it starts a size lookup.
        waiting.size = 0;
        waiting.url = GraphStandIn.start() + "/files/clip1.mp4";
        dao.update(waiting);
        dao.updateSize(waiting.rowId, 0);
        VideoItem done = row("done", DownloadStatus.DONE.code, VideoSource.DOWNLOAD.code, System.currentTimeMillis(), true);

        MyDownloadUI ui = new MyDownloadUI(activity);
        // The view is rebound to done before the lookup for waiting answers. The result must still
        // land on waiting's row, while done keeps its own 3000-byte size and the view shows done's
        // size.
        ui.setData(waiting);
        ui.setData(done);
        settle(() -> stored(waiting.rowId).size == 3152);
        assertEquals(3000, stored(done.rowId).size);
        assertEquals(FileSizeFormatter.formatFileSize(3000), text(ui, R.id.text_view_size));
    }

    @Test
    public void lockAndUnlockLeaveTheRowAsItWasWhenTheFileCannotBeRenamed() throws Exception {
        // Neither row has a file on disk, since withFile is false, so every rename the tasks try
        // fails.
        AppPrefs.setProtectPassword(RuntimeEnvironment.getApplication(), "123456");
        VideoItem plain = row("plain", DownloadStatus.DONE.code, VideoSource.DOWNLOAD.code, System.currentTimeMillis(), false);
        VideoItem locked = row("locked", DownloadStatus.DONE.code, VideoSource.DOWNLOAD.code, System.currentTimeMillis(), false);
        locked.archiveName = "locked.mp4";
        locked.fileName = "20240101.myvids";
        locked.password = "123456";
        dao.update(locked);

        // doInBackground is called directly on the test thread, so each task's work is finished
        // when the call returns.
        new RenameTask(RuntimeEnvironment.getApplication()).doInBackground(new Object[]{plain});
        new RenameTask(RuntimeEnvironment.getApplication()).doInBackground(new Object[]{locked});
        // plain is not locked and locked is not unlocked: file name, archiveName and password all
        // keep the values set above.
        assertEquals("plain.mp4", stored(plain.rowId).fileName);
        assertTrue(TextUtils.isEmpty(stored(plain.rowId).password));
        VideoItem kept = stored(locked.rowId);
        assertEquals("20240101.myvids", kept.fileName);
        assertEquals("locked.mp4", kept.archiveName);
        assertEquals("123456", kept.password);
    }
}
