/*
 * Imports one existing file on disk into the download list as a finished local video, off the main
 * thread, while an indeterminate, non-cancelable progress dialog covers the screen. The
 * constructor prepares the dialog and the data access object, onPreExecute shows the dialog,
 * doInBackground runs importFile, and onPostExecute dismisses it and hands importFile's code to
 * the listener. The codes are 1 for inserted, -1 for an already listed file and 0 for anything
 * else. The listener is read only when the result is delivered.
 */
package com.exam.myvids.module.mydownload;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.exam.myvids.R;
import com.exam.myvids.general.Constants.DownloadStatus;
import com.exam.myvids.general.Constants.VersionTag;
import com.exam.myvids.general.Constants.VideoSource;
import com.exam.myvids.video.VideoDao;
import com.exam.myvids.video.VideoDaoFactory;
import com.exam.myvids.video.VideoItem;
import com.example.sdkgeneral.util.DateUtil;
import com.example.sdkgeneral.util.FileUtil;

import java.io.File;
import java.util.List;

/**
 * Add local file to My DownLoad list.
 *
 */

public final class AddLocalFileTask extends AsyncTask {

    private Context context;
    private String path;
    private VideoDao database;
    private ProgressDialog dialog;
    /**
     * Package-visible so the caller assigns it after construction; when it is null the result is
     * dropped.
     */
    AddFileListener listener;

    public AddLocalFileTask(Context context, String path) {
        this.context = context;
        dialog = new ProgressDialog(this.context);
        dialog.setMessage(this.context.getString(R.string.add_to_my_download_processing_msg));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        this.path = path;
        database = (VideoDao) VideoDaoFactory.newVideoDao();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return importFile();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.show();
    }

    @Override
    protected void onPostExecute(Object o) {
        // importFile only returns 1, -1 or 0, never null, so the unboxing comparisons below cannot
        // throw.
        final Integer result = (Integer) o;
        if (dialog != null) {
            dialog.dismiss();
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // 1 calls onFinished, -1 calls onResult(true) for a file already in the list,
                    // and 0 (empty path, missing file or an exception) calls onResult(false).
                    if (result == 1) {
                        listener.onFinished();
                    } else if (result == -1) {
                        listener.onResult(true);
                    } else {
                        listener.onResult(false);
                    }
                }
            }
        });
    }

    private Integer importFile() {
        try {
            // An empty path skips everything and ends in the 0 result.
            if (!path.isEmpty()) {
                final File file = new File(path);
                if (file.exists()) {
                    //Already exists
                    List<VideoItem> sameFiles = database.listActiveByParentAndFileName(
                            FileUtil.getParentPath(path),
                            FileUtil.getFileName(path)
                    );
                    // A non-deleted row with the same folder and file name counts as already
                    // added, so the same file is not inserted twice.
                    if (!sameFiles.isEmpty()) {
                        return -1;
                    }
                    // Not added yet
                    final VideoItem vid = new VideoItem();
                    // Title is the name before its last dot and extension the part after it, e.g.
                    // clip.v1.mp4 gives title clip.v1 and extension mp4; a name with no dot makes
                    // substring(0, -1) throw, which the catch turns into 0.
                    vid.title = file.getName().substring(0, file.getName().lastIndexOf("."));
                    vid.fileName = file.getName();
                    vid.parentDir = file.getParentFile().getPath();
                    vid.extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                    // Stored as done and new, with its current byte length and the import moment
                    // as its time, so it lists as a finished, unseen local item.
                    vid.downloadStatus = DownloadStatus.DONE.code;
                    vid.size = file.length();
                    vid.unseen = VersionTag.NEW.code;
                    vid.source = VideoSource.LOCAL.code;
                    vid.downloadTime = DateUtil.now().getTime();
                    database.insert(vid);
                    return 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    public interface AddFileListener {

        void onFinished();

        void onResult(boolean alreadyAdded);
    }

}
