package com.exam.myvids.module.mydownload;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.video.VideoDao;
import com.exam.myvids.video.VideoDaoFactory;
import com.exam.myvids.video.VideoItem;
import com.example.sdkgeneral.util.FileUtil;
import com.example.sdkgeneral.util.TimeSuffixUtil;

/**
 * Protect the item by renaming its file, or restore its original name.
 */
public final class RenameTask extends AsyncTask {

    private Context context;
    private ProgressDialog dialog;
    RenameListener listener;

    public RenameTask(Context context) {
        this.context = context;
        dialog = new ProgressDialog(this.context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        int result = 0;
        VideoItem vid = (VideoItem) params[0];
        boolean renamed;
        if (vid != null) {
            // An empty password means the item is not protected yet, so this call protects it;
            // otherwise it restores it.
            if (TextUtils.isEmpty(vid.password)) {
                // The real name is kept in archiveName so the restore branch can bring it back.
                vid.archiveName = vid.fileName;
                // The new name is a lowercased time suffix with the ".MyVids" extension.
                vid.fileName = (TimeSuffixUtil.getTimeSuffix() + ".MyVids")
                        .toLowerCase();
                vid.password = AppPrefs.getProtectPassword(context);
                renamed = FileUtil.renameFile(vid.parentDir, vid.archiveName, vid.fileName);
                result = 1;
            } else {

                renamed = FileUtil.renameFile(vid.parentDir, vid.fileName, vid.archiveName);
                vid.fileName = vid.archiveName;
                // Clearing archiveName and password returns the item to the unprotected state.
                vid.archiveName = "";
                vid.password = "";
                result = 2;
            }
            // The database changes only when the file was renamed, so the row keeps naming the
            // file on disk; the listener's reload then shows the stored state either way.
            if (renamed) {
                VideoDao helper = (VideoDao) VideoDaoFactory.newVideoDao();
                helper.update(vid);
            }
        }

        // 1 means a protect ran, 2 means a restore ran (the database follows only a successful
        // rename), 0 means no item was given.
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.show();
    }

    @Override
    protected void onPostExecute(Object o) {
        Integer result = (Integer) o;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (result == 1) {
            if (listener != null) {
                listener.onRenamed();
            }
        }else if(result == 2){
            if (listener != null) {
                listener.onRestored();
            }
        }
    }


    public interface RenameListener {
        void onRenamed();
        void onRestored();
    }

}
