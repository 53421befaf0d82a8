package com.exam.myvids.module.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.e;
import android.support.v7.preference.h;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import com.exam.myvids.R;
import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.module.finder.FileChooserDialog;
import com.exam.myvids.module.pwd.ChangePwdDialog;
import com.exam.myvids.module.pwd.GenPwdDialog;
import com.exam.myvids.module.pwd.PwdActivity;

/**
 * Settings screen for the protect password and the default directory; summaries are kept in step
 * with AppPrefs.
 */
public class SettingsFragment extends e {

    public static final String TAG = SettingsFragment.class.getSimpleName();

    Activity activity;
    private Preference protectPasswordPreference;
    Preference defaultDirPreference;

    /**
     * Summary shows the generate message while no password is stored, the change message once one
     * exists.
     */
    final void updatePasswordSummary() {

        if (TextUtils.isEmpty(AppPrefs.getProtectPassword(activity)))
            protectPasswordPreference.b(R.string.setting_pwd_gen_msg);
        else
            protectPasswordPreference.b(R.string.setting_pwd_chg_msg);
    }

    @Override
    public final void a(int requestCode, int resultCode, Intent data) {
        // 88: password generated through PwdActivity
        if (resultCode == -1 && requestCode == 88)
            updatePasswordSummary();
    }

    @Override
    public final void a(Context context) {
        super.a(context);
        // Kept for the AppPrefs calls and dialogs; assumes the host context is an Activity,
        // otherwise the cast throws.
        activity = (Activity) context;
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        l();
    }

    @Override
    public final void a(Menu menu, MenuInflater inflater) {
        menu.clear();
        activity.setTitle(R.string.fragment_setting_title);
        super.a(menu, inflater);
    }

    @Override
    public final void b() {
        // Guard: the preference manager must exist, so this must run after the fragment's create
        // step.
        if (a == null)
            throw new RuntimeException("This should be called after super.onCreate.");
        // Attach the inflated preference screen if it changed.
        PreferenceScreen preferenceScreen = a.a(d, J());
        h fm = a;
        boolean attached = false;

        // Only a different screen is swapped in; the old one is detached first so it does not stay
        // attached.
        if (preferenceScreen != fm.b) {
            if (fm.b != null) {
                fm.b.j();
            }
            fm.b = preferenceScreen;
            attached = true;
        }

        // Nothing is posted for a null or unchanged screen; hasMessages stops a second message 1
        // being queued.
        if (attached && preferenceScreen != null) {
            b = true;
            if (c && !e_3.hasMessages(1)) {
                e_3.obtainMessage(1).sendToTarget();
            }
        }


        // Lookups by key; both must exist in the inflated screen or the lines below throw on null.
        defaultDirPreference = a("pref_key_default_dir");
        protectPasswordPreference = a("pref_key_protect_password");

        // update summary
        updatePasswordSummary();
        protectPasswordPreference.m = new Preference.d_2() {
            public final boolean a() {

                // Empty stored password means generate mode (type 1, request 88); otherwise change
                // mode (type 2, request 888).
                if (TextUtils.isEmpty(AppPrefs.getProtectPassword(activity))) {

                    // From SDK 17 the PwdActivity screen is used; older releases fall back to
                    // in-place dialogs.
                    if (Build.VERSION.SDK_INT >= 17) {
                        Intent intent = new Intent(activity, PwdActivity.class);
                        intent.putExtra("key_pwd_type", 1);
                        startActivityForResult(intent, 88);
                    } else {
                        GenPwdDialog genPwdDialog = new GenPwdDialog();
                        // The dialog path has no activity result, so the summary is refreshed
                        // through this callback instead.
                        genPwdDialog.callback = new GenPwdDialog.GenerateCallback() {
                            @Override
                            public final void onPasswordGenerated() {
                                updatePasswordSummary();
                            }
                        };
                        genPwdDialog.a(((android.support.v7.app.e) activity).d(), null);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 17) {
                        Intent intent = new Intent(activity, PwdActivity.class);
                        intent.putExtra("key_pwd_type", 2);
                        startActivityForResult(intent, 888);
                    } else {
                        ChangePwdDialog changePwdDialog = new ChangePwdDialog();
                        changePwdDialog.a(((android.support.v7.app.e) activity).d(), null);
                    }
                }
                // Returning true marks the click as handled.
                return true;
            }
        };

        // Summary starts as the stored default directory.
        defaultDirPreference.a(AppPrefs.getDefaultDir(activity));
        defaultDirPreference.m = new Preference.d_2() {
            public final boolean a() {
                FileChooserDialog fileChooserDialog = new FileChooserDialog(activity,
                        AppPrefs.getDefaultDir(activity), false);
                fileChooserDialog.listener = new FileChooserDialog.OnPathSelectedListener() {
                    @Override
                    public final void onPathSelected(final String selectedPath) {
                        // Summary and stored value are updated together so the screen matches
                        // AppPrefs.
                        defaultDirPreference.a(selectedPath);
                        AppPrefs.setDefaultDir(activity, selectedPath);
                    }
                };
                fileChooserDialog.dialog.show();
                return true;
            }
        };
    }
}
