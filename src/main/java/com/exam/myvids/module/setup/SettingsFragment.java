/*
 * Builds the settings screen from a preferences XML resource and wires up two entries: a
 * protection password entry and a default directory entry. When the password entry is clicked, it
 * generates a password if AppPrefs holds none and changes it otherwise. On API 17 and later that
 * work happens in PwdActivity, opened for a result; on older versions it happens in a dialog. The
 * password summary is refreshed from AppPrefs in three places: when the preferences are built,
 * after a generate result with request code 88, and when the old-version generate dialog calls
 * back. The directory entry opens a FileChooserDialog, then shows the chosen path as its summary
 * and stores it in AppPrefs. The host set in onAttach must be an Activity, and on the dialog paths
 * an AppCompatActivity.
 */
package com.exam.myvids.module.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import com.exam.myvids.R;
import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.module.finder.FileChooserDialog;
import com.exam.myvids.module.pwd.ChangePwdDialog;
import com.exam.myvids.module.pwd.GenPwdDialog;
import com.exam.myvids.module.pwd.PwdActivity;
import com.exam.myvids.module.pwd.PwdFragment;

public class SettingsFragment extends PreferenceFragmentCompat {

    public static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Set in onAttach, which runs before onCreatePreferences, so every AppPrefs read below and the
     * title change have a context.
     */
    Activity activity;
    private Preference protectPasswordPreference;
    Preference defaultDirPreference;

    /**
     * TextUtils.isEmpty counts both null and an empty string as no password, so either shows the
     * generate message. Needs protectPasswordPreference already found.
     */
    final void updatePasswordSummary() {

        if (TextUtils.isEmpty(AppPrefs.getProtectPassword(activity)))
            protectPasswordPreference.setSummary(R.string.setting_pwd_gen_msg);
        else
            protectPasswordPreference.setSummary(R.string.setting_pwd_chg_msg);
    }

    /**
     * Only request 88 with RESULT_OK refreshes the summary. A cancelled result and the change flow
     * started with 888 leave the summary as it is.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 88: password generated through PwdActivity
        if (resultCode == Activity.RESULT_OK && requestCode == 88)
            updatePasswordSummary();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to a context that is not an
        // Activity.
        activity = (Activity) context;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu is never called, so the menu would
        // not be cleared and the title not set.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes items already added by the activity or earlier fragments, so the
        // settings screen shows none of them.
        menu.clear();
        activity.setTitle(R.string.fragment_setting_title);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);

        // The keys must match the XML. findPreference returns null for an unknown key, and then
        // the setSummary and listener calls below throw.
        defaultDirPreference = findPreference("pref_key_default_dir");
        protectPasswordPreference = findPreference("pref_key_protect_password");

        // update summary
        updatePasswordSummary();
        protectPasswordPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public final boolean onPreferenceClick(Preference preference) {

                // The stored password is read again at click time, so a password generated since
                // the screen opened leads to the change path.
                if (TextUtils.isEmpty(AppPrefs.getProtectPassword(activity))) {

                    // API 17 and later hand the work to PwdActivity; older versions use a dialog
                    // hosted by this activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        Intent intent = new Intent(activity, PwdActivity.class);
                        intent.putExtra("key_pwd_type", PwdFragment.PWD_TYPE_GENERATE);
                        startActivityForResult(intent, 88);
                    } else {
                        GenPwdDialog genPwdDialog = new GenPwdDialog();
                        // A dialog gives no activity result, so this callback refreshes the
                        // summary itself.
                        genPwdDialog.callback = new GenPwdDialog.GenerateCallback() {
                            @Override
                            public final void onPasswordGenerated() {
                                updatePasswordSummary();
                            }
                        };
                        genPwdDialog.show(((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager(), null);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        Intent intent = new Intent(activity, PwdActivity.class);
                        intent.putExtra("key_pwd_type", PwdFragment.PWD_TYPE_CHANGE);
                        startActivityForResult(intent, 888);
                    } else {
                        // No callback is set on this dialog, so the summary is not refreshed after
                        // it closes.
                        ChangePwdDialog changePwdDialog = new ChangePwdDialog();
                        changePwdDialog.show(((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager(), null);
                    }
                }
                // Returning true marks the click as handled.
                return true;
            }
        });

        defaultDirPreference.setSummary(AppPrefs.getDefaultDir(activity));
        defaultDirPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public final boolean onPreferenceClick(Preference preference) {
                // The chooser opens at the directory currently stored in AppPrefs.
                FileChooserDialog fileChooserDialog = new FileChooserDialog(activity,
                        AppPrefs.getDefaultDir(activity), false);
                fileChooserDialog.listener = new FileChooserDialog.OnPathSelectedListener() {
                    @Override
                    public final void onPathSelected(final String selectedPath) {
                        // The summary and the stored value are both set from the same selected
                        // path, so they stay in step.
                        defaultDirPreference.setSummary(selectedPath);
                        AppPrefs.setDefaultDir(activity, selectedPath);
                    }
                };
                fileChooserDialog.dialog.show();
                return true;
            }
        });
    }
}
