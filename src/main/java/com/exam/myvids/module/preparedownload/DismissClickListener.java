/*
 * Handles the negative button of PrepareDownloadDialog's file-exists prompt, keeping a reference
 * to that dialog.
 */
package com.exam.myvids.module.preparedownload;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    final PrepareDownloadDialog dialog;


    DismissClickListener(PrepareDownloadDialog dialog) {

        this.dialog = dialog;

    }

    @Override
    public final void onClick(View v) {

    }

}
