/*
 * Drives the setup screen under Robolectric using a real folder on disk. A default folder with one
 * subfolder is stored first, then SetupActivity is built and made visible, and the
 * SettingsFragment it hosts is found by its tag. The test checks the title and both summaries,
 * then taps the password row twice to see PwdActivity launched first to create and then to change
 * a password. Finally it picks the subfolder in the folder chooser and expects both the stored
 * preference and the summary to follow.
 */
package com.exam.myvids.module.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.exam.myvids.R;
import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.module.pwd.PwdActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Gives each test a fresh directory that JUnit deletes afterwards, so the chooser only lists
     * folders made here.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Clicks the row of the settings list whose title is the given text, as a tap would. */
    private static void tapRow(SettingsFragment fragment, int titleRes) {
        // Only rows the RecyclerView has laid out are its children, so the wanted row must be on
        // screen; the activity is made visible before any tap.
        RecyclerView list = fragment.getListView();
        String title = fragment.getString(titleRes);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = (TextView) list.getChildAt(i).findViewById(android.R.id.title);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                list.getChildAt(i).performClick();
                // The click handler may post its work; draining the main looper lets the started
                // activity or the dialog exist before the caller looks for it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no laid-out row carries the title, failing the test with the missing text.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void entriesShowSummariesAndOpenPwdScreenAndFolderChooser() throws Exception {
        File downloads = temp.newFolder("downloads");
        File movies = new File(downloads, "movies");
        movies.mkdir();
        // Stored before the activity is built so the folder summary is read from it when the
        // screen is created.
        AppPrefs.setDefaultDir(RuntimeEnvironment.getApplication(), downloads.getAbsolutePath());

        // visible() attaches the window, which is what gives the list the child rows that tapRow
        // walks.
        Activity activity = Robolectric.buildActivity(SetupActivity.class).setup().visible().get();
        SettingsFragment fragment = (SettingsFragment) ((SetupActivity) activity)
                .getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG);
        Preference pwd = fragment.findPreference("pref_key_protect_password");
        Preference dir = fragment.findPreference("pref_key_default_dir");
        assertEquals(activity.getString(R.string.fragment_setting_title), activity.getTitle().toString());
        assertEquals(activity.getString(R.string.setting_pwd_gen_msg), pwd.getSummary().toString());
        assertEquals(downloads.getAbsolutePath(), dir.getSummary().toString());

        // No password yet: PwdActivity creates one (type 1); its OK result updates the summary.
        ShadowActivity shadow = shadowOf(activity);
        tapRow(fragment, R.string.setting_pwd_title);
        // Takes the start recorded by the tap, so the next call sees only the following launch.
        Intent create = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PwdActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(1, create.getIntExtra("key_pwd_type", 0));
        // The password is stored before the OK result arrives, as PwdActivity would have done; the
        // summary refreshed on that result then reads as a set password.
        AppPrefs.setProtectPassword(activity, "123456");
        shadow.receiveResult(create, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.setting_pwd_chg_msg), pwd.getSummary().toString());

        // A password is set: PwdActivity changes it (type 2).
        tapRow(fragment, R.string.setting_pwd_title);
        Intent change = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PwdActivity.class.getName(), change.getComponent().getClassName());
        assertEquals(2, change.getIntExtra("key_pwd_type", 0));

        // The folder entry opens the chooser on the stored folder; a subfolder is chosen and kept.
        tapRow(fragment, R.string.setting_default_dir_title);
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView folders = (ListView) chooser.findViewById(R.id.list_view);
        // With the stored folder open, the chooser is expected to list its only subfolder at
        // position 1.
        assertEquals(movies, folders.getAdapter().getItem(1));
        folders.performItemClick(null, 1, 1);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the positive button run before the stored folder and the summary
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(movies.getAbsolutePath(), AppPrefs.getDefaultDir(activity));
        assertEquals(movies.getAbsolutePath(), dir.getSummary().toString());
    }
}
