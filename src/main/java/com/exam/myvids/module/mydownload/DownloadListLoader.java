/*
 * Reads all video rows on a worker thread and flattens them into one list of day-header Strings
 * and VideoItems, then hands the result to the listener on the main thread. A header goes before
 * the first item and before every item whose day differs from the item just before it. Alongside,
 * it builds itemIds, parallel to the list with -1 for headers, and vidIds holding only the video
 * row ids.
 */
package com.exam.myvids.module.mydownload;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.exam.myvids.R;
import com.exam.myvids.video.VideoDao;
import com.exam.myvids.video.VideoDaoFactory;
import com.exam.myvids.video.VideoItem;
import com.example.sdkgeneral.util.DateUtil;

import java.util.ArrayList;

/**
 * Loads the download list on a background thread, grouped under day headers.
 *
 */

public class DownloadListLoader extends Thread {

    public static final String TAG = DownloadListLoader.class.getSimpleName();

    private Activity activity;
    private VideoDao database;
    private ArrayList<VideoItem> vids;
    private ArrayList<Object> items;
    private Handler handler;
    private boolean includeAll;
    /**
     * Must be set before start(); it is checked only after loading ends, and a null listener means
     * the result is discarded.
     */
    OnListLoadedListener listener;


    public DownloadListLoader(Activity activity, boolean includeAll) {
        this.activity = activity;
        this.includeAll = includeAll;
        database = (VideoDao) VideoDaoFactory.newVideoDao();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        vids = database.queryAll(includeAll);
        ArrayList<Object> list = new ArrayList<>();
        // 0 means no item seen yet: the first item gets the Today string when its time is today or
        // later, otherwise a formatted date.
        long previousTime = 0;
        for (final VideoItem vid : vids) {
            if (vid != null) {
                if (previousTime == 0) {
                    if (DateUtil.isOnOrAfterToday(vid.downloadTime)) {
                        list.add(activity.getString(R.string.download_item_header_today));
                    } else {
                        list.add(DateUtil.formatTime(vid.downloadTime, "MMM dd, yyyy"));
                    }
                } else {
                    // Headers only mark changes between neighbours, so items dated A, A, B, A get
                    // headers A, B, A; headers after the first always use the date format, never
                    // the Today string.
                    if (!DateUtil.isSameDay(previousTime, vid.downloadTime)) {
                        list.add(DateUtil.formatTime(vid.downloadTime, "MMM dd, yyyy"));
                    }
                }
                previousTime = vid.downloadTime;
                list.add(vid);
            }
        }
        items = list;
        final ArrayList<Long> vidIds = new ArrayList<>();
        final ArrayList<Long> itemIds = new ArrayList<>();
        // E.g. header, v7, v9, header, v2 gives itemIds -1, 7, 9, -1, 2 and vidIds 7, 9, 2.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof VideoItem) {
                vidIds.add(((VideoItem) items.get(i)).rowId);
                itemIds.add(((VideoItem) items.get(i)).rowId);
            } else {
                itemIds.add(-1L);
            }
        }

        if (listener != null) {
            // Posted to the main looper so the listener may touch views.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoaded(items, vids, itemIds, vidIds);
                }
            });
        }
    }

    public interface OnListLoadedListener {
        void onLoaded(ArrayList<Object> items, ArrayList<VideoItem> vids, ArrayList<Long> itemIds, ArrayList<Long> vidIds);
    }
}
