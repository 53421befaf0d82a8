/*
 * Unlocks the download list once ConfirmPwdDialog confirms the password: it marks the fragment
 * unlocked, sets the closed-lock icon and reloads. A cancel leaves the lock state as it was.
 */
package com.exam.myvids.module.mydownload;

import com.exam.myvids.R;
import com.exam.myvids.module.pwd.ConfirmPwdDialog;

final class LockPasswordCallback implements ConfirmPwdDialog.ConfirmCallback {
    final LockClickListener listener;

    LockPasswordCallback(LockClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onConfirmed() {
        listener.fragment.unlocked = true;
        listener.fragment.lockFab.setImageResource(R.drawable.ic_lock_outline_white_48dp);
        listener.fragment.reloadDownloads();
    }

    @Override
    public final void onCancel() {

    }
}
