/*
 * Tests CateActivity, the hub screen with a 9-tile grid and a 9-row side drawer, where each entry
 * opens a screen, a store page or a dialog. setUp stores a Facebook session in AppPrefs before
 * start() builds the activity, because the list screens are passed the cover URL and logout clears
 * the token. The rate prompt is driven by a rating counter in AppPrefs: it rises with each resume
 * and is set to fixed values by each rating choice. A stored protect password and the storage
 * permission request are checked as start-up steps. Helpers confirm CommonDialogs by title and tap
 * drawer rows after scrolling to them.
 */
package com.exam.myvids.module.cate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.exam.myvids.R;
import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.module.browser.BrowserActivity;
import com.exam.myvids.module.fetchpagelist.FetchPageListActivity;
import com.exam.myvids.module.fetchvideolist.FetchVideoListActivity;
import com.exam.myvids.module.gallery.MyGalleryActivity;
import com.exam.myvids.module.login.LoginActivity;
import com.exam.myvids.module.mydownload.MyDownloadActivity;
import com.exam.myvids.module.pwd.ConfirmPwdDialog;
import com.exam.myvids.module.setup.SetupActivity;
import com.example.sdkgeneral.ui.CommonDialog;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CateActivityTest {
    private Application app;
    private ActivityController<CateActivity> controller;
    private CateActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The rate dialog's flag is static and outlives each test's activity.
        RateDialog.isShowing = false;
        // A session as LoginActivity stores it.
        AppPrefs.setFacebookAccessToken(app, "token-1");
        // The session expires one hour (3,600,000 ms) from now, so it is still valid while the
        // activity runs.
        AppPrefs.setFacebookTokenExpireTime(app, System.currentTimeMillis() + 3600000L);
        // The video list screens are expected to receive this URL as their backdrop.
        AppPrefs.setFacebookCoverUrl(app, "http://127.0.0.1:9/cover.png");
    }

    private void start() {
        // setup() takes the activity through create, start and resume. This first resume is the
        // one that counts as the first in the rate test.
        controller = Robolectric.buildActivity(CateActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Asserts the latest dialog is a shown CommonDialog with this title, then taps its positive button. */
    private void tapCommonDialog(int titleRes) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonDialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(titleRes), ((TextView) dialog.findViewById(R.id.text_view_title)).getText().toString());
        dialog.findViewById(R.id.button_positive).performClick();
        idle();
    }

    private void tapRow(RecyclerView menu, int position) {
        // findViewHolderForAdapterPosition returns null for rows that have not been laid out, so
        // the row is scrolled into view and the looper idled first.
        menu.scrollToPosition(position);
        idle();
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private int counter() {
        return AppPrefs.getRatingCounter(app);
    }

    @Test
    public void hubShowsTilesAndDrawerWhoseRowsOpenTheirScreens() {
        start();
        assertNotNull(activity.getSupportActionBar());
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        // The ninth tile, at index 8, is logout. Its own test below uses that position.
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(activity.getString(R.string.cate_item_logout), ((CateItem) grid.getAdapter().getItem(8)).title);
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.left_menu_recycler_view);
        assertEquals(9, menu.getAdapter().getItemCount());

        // Indexed by drawer row. Entry 2 is null because row 2 is not tapped in this test.
        Class<?>[] screens = {MyDownloadActivity.class, MyGalleryActivity.class, null, SetupActivity.class};
        for (int row : new int[]{0, 1, 3}) {
            tapRow(menu, row);
            assertEquals(screens[row].getName(), next().getComponent().getClassName());
        }
        // Row 5 opens a chooser that wraps an ACTION_SEND intent.
        tapRow(menu, 5);
        Intent share = next();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Rows 7 and 8 open store pages for other packages, so only the package in the URI is
        // checked.
        tapRow(menu, 7);
        assertTrue(next().getDataString().contains("com.examlab.videodownloader"));
        tapRow(menu, 8);
        assertTrue(next().getDataString().contains("com.exam.yourvids"));
        // Row 4 opens the rate dialog. It is dismissed here so the exit dialog from row 6 becomes
        // the latest one.
        tapRow(menu, 4);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle();
        tapRow(menu, 6);
        tapCommonDialog(R.string.dialog_exit_title);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tilesOpenListsBrowserAndLogoutClearsTheSession() {
        start();
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        Class<?>[] screens = {BrowserActivity.class, FetchVideoListActivity.class, FetchVideoListActivity.class,
                FetchVideoListActivity.class, FetchVideoListActivity.class, FetchPageListActivity.class,
                FetchPageListActivity.class, FetchPageListActivity.class};
        int[] titles = {0, R.string.timeline_label, R.string.newsfeed_label, R.string.uploaded_label,
                R.string.tagged_label, R.string.group_label, R.string.page_label, R.string.hottest_label};
        // Tile 0 opens the browser with no extras. Tiles 1 to 4 open video lists with a title and
        // the cover URL, and tiles 5 to 7 open page lists with a title only. In every list case
        // the category key equals the tile position.
        for (int pos = 0; pos < screens.length; pos++) {
            grid.performItemClick(null, pos, grid.getAdapter().getItemId(pos));
            Intent intent = next();
            assertEquals(screens[pos].getName(), intent.getComponent().getClassName());
            if (pos == 0) continue;
            assertEquals(pos, intent.getIntExtra("facebookCategoryKey", -1));
            String title = activity.getString(titles[pos]);
            if (pos <= 4) {
                assertEquals(title, intent.getStringExtra("fetchVideoListTitle"));
                assertEquals("http://127.0.0.1:9/cover.png", intent.getStringExtra("fetchVideoListBackDropUrl"));
            } else {
                assertEquals(title, intent.getStringExtra("fetchPageListTitle"));
            }
        }

        grid.performItemClick(null, 8, grid.getAdapter().getItemId(8));
        // Confirming logout clears the stored token, starts LoginActivity and finishes the hub.
        tapCommonDialog(R.string.dialog_logout_confirm_title);
        assertEquals("", AppPrefs.getFacebookAccessToken(app));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratePromptOnSeventhResumeAndEachChoiceSetsTheCounter() {
        start();
        for (int resume = 2; resume <= 6; resume++) {
            controller.pause().resume();
        }
        // After five more resumes the counter reads 68 and still no rate dialog has been shown.
        assertEquals(68, counter());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controller.pause().resume();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Submit stays disabled until a rating is chosen in the bar.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        // Later: the prompt comes back six resumes on; the flag is reset, so the drawer opens it again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // "Later" sets the counter to 62, six below the 68 at which the prompt appeared.
        assertEquals(62, counter());
        activity.onItemSelected(4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // The neutral button sets the counter to 88. Later checks show 88 is where it stays once
        // the user has rated.
        assertEquals(88, counter());

        // A low rating enables Submit.
        AppPrefs.setRatingCounter(app, 68);
        activity.onItemSelected(4);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((MaterialRatingBar) dialog.findViewById(R.id.rating_bar)).setRating(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(88, counter());
        assertEquals(activity.getString(R.string.dialog_rate_send_success), ShadowToast.getTextOfLatestToast());

        // A high rating closes the dialog and opens the store page.
        AppPrefs.setRatingCounter(app, 68);
        activity.onItemSelected(4);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((MaterialRatingBar) dialog.findViewById(R.id.rating_bar)).setRating(5);
        // A rating of 5 closes the dialog by itself, without any button press, once the looper
        // runs.
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(88, counter());
        assertTrue(next().getDataString().contains(activity.getPackageName()));

        // Once rated, the drawer entry only says so.
        activity.onItemSelected(4);
        // At 88 the drawer shows the "already rated" CommonDialog instead, and confirming it
        // leaves the counter unchanged.
        tapCommonDialog(R.string.dialog_rate_already_title);
        assertEquals(88, counter());
    }

    @Test
    public void submitHandsTheEnteredReviewAndRatingToTheListener() {
        start();
        // The dialog is built directly and its listener replaced with a recorder, so the test sees
        // exactly what Submit passes on.
        RateDialog rate = new RateDialog(activity);
        List<Object> got = new ArrayList<>();
        rate.listener = new RateDialog.RateDialogListener() {
            public void onRateLater() {}
            public void onNever() {}
            public void onRatingHigh() {}
            public void onDismissed() {}
            public void onSubmit(String title, String review, float rating) {
                got.addAll(Arrays.asList(title, review, rating));
            }
        };
        rate.dialog.show();
        ((MaterialRatingBar) rate.dialog.findViewById(R.id.rating_bar)).setRating(2);
        ((EditText) rate.dialog.findViewById(R.id.edit_text_title)).setText("Slow lists");
        ((EditText) rate.dialog.findViewById(R.id.edit_text_des)).setText("Pages take long to load");
        rate.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The listener receives the title, then the review, then the rating as a float.
        assertEquals(Arrays.asList("Slow lists", "Pages take long to load", 2f), got);
    }

    @Test
    public void oldPasswordAsksForPinAndStoragePermissionSetsFolder() {
        AppPrefs.setProtectPassword(app, "secret");
        start();
        // A stored protect password makes start-up ask for a new PIN first. Confirming that dialog
        // opens a ConfirmPwdDialog fragment.
        tapCommonDialog(R.string.request_new_pwd_title);
        boolean confirmShown = false;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            confirmShown |= f instanceof ConfirmPwdDialog;
        }
        assertTrue(confirmShown);

        // Start-up also asks for the storage permission with request code 1, and no default folder
        // is stored until it is granted.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals("", AppPrefs.getDefaultDir(app));
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting the permission stores a default folder whose path ends in "MyVids".
        assertTrue(AppPrefs.getDefaultDir(app).endsWith("MyVids"));
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_DENIED});
        // Denying the permission finishes the hub activity.
        assertTrue(activity.isFinishing());
    }
}
