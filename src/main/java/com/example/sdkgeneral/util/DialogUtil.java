package com.example.sdkgeneral.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import com.exam.myvids.R;
import com.example.sdkgeneral.ui.CommonDialog;

public final class DialogUtil {

    /**
     * Shows the dialog only while the activity is not finishing; a window that is already gone is
     * ignored.
     */
    public static void showDialogSafely(Activity activity, Dialog dialog) {
        if (activity != null && !activity.isFinishing()) {
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    public static void dismissDialogSafely(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and shows the no-network dialog. It cannot be cancelled, so it always ends through
     * one of its buttons: close runs negativeListener, retry runs positiveListener, each after the
     * dialog is dismissed.
     */
    public static CommonDialog createNoNetworkDialog(Activity activity, View.OnClickListener negativeListener,
                                                     View.OnClickListener positiveListener) {
        CommonDialog dialog = new CommonDialog(activity)
                .setTitle(activity.getString(R.string.sdk_no_network_title))
                .setMessage(activity.getString(R.string.sdk_no_network_message))
                .setNegativeButton(activity.getString(R.string.sdk_no_network_close), negativeListener)
                .setPositiveButton(activity.getString(R.string.sdk_no_network_retry), positiveListener);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        showDialogSafely(activity, dialog);
        return dialog;
    }
}
