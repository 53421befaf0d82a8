/*
 * Handles taps on the lock button. If the list is unlocked, it locks it again, sets the open-lock
 * icon and reloads. Otherwise it first makes sure a protect password exists, then asks for it
 * through PwdActivity on API 17 and up, or through ConfirmPwdDialog on older versions. It writes
 * the fragment's package-private fields directly.
 */
package com.exam.myvids.module.mydownload;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.exam.myvids.R;
import com.exam.myvids.module.pwd.ConfirmPwdDialog;
import com.exam.myvids.module.pwd.PwdActivity;
import com.exam.myvids.module.pwd.PwdFragment;

final class LockClickListener implements View.OnClickListener {
    final MyDownloadFragment fragment;

    LockClickListener(MyDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        if (fragment.unlocked) {
            fragment.unlocked = false;
            fragment.lockFab.setImageResource(R.drawable.ic_lock_open_white_48dp);
            fragment.reloadDownloads();
        } else if (!fragment.ensurePasswordSet()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Intent intent = new Intent(fragment.activity, PwdActivity.class);
                intent.putExtra("key_pwd_type", PwdFragment.PWD_TYPE_CHECK);
                // onActivityResult unlocks on request code 8888 with RESULT_OK.
                fragment.startActivityForResult(intent, 8888);
            } else {
                ConfirmPwdDialog confirmPwdDialog = new ConfirmPwdDialog();
                // The dialog reports back through LockPasswordCallback, which does the same unlock
                // steps as the activity result path.
                confirmPwdDialog.callback = new LockPasswordCallback(this);
                confirmPwdDialog.show(((android.support.v7.app.AppCompatActivity) fragment.activity).getSupportFragmentManager(), null);
            }
        }
    }
}
