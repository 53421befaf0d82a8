/*
 * Filters downloaded videos by a case-insensitive title match on a background thread. It then
 * builds a display list that puts a date header string before each run of same-day matches, plus
 * an id list of the same length. The caller sets listener before start(), and the finished lists
 * are posted to the main looper, so the listener runs on the UI thread.
 */
package com.exam.myvids.module.mydownload;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.exam.myvids.R;
import com.exam.myvids.video.VideoItem;
import com.example.sdkgeneral.util.DateUtil;

import java.util.ArrayList;

public class DownloadSearchThread extends Thread {
    public static final String         TAG = DownloadSearchThread.class.getSimpleName();
    ResultListener                     listener;
    private Activity                   activity;
    private String                     query;
    private Handler                    mainHandler;
    private ArrayList<VideoItem>       matchedItems;
    private ArrayList<VideoItem>       sourceItems;
    private ArrayList<Long>            matchedIds;
    private ArrayList<Long>            sourceIds;
    private ArrayList                  resultList;
    private ArrayList<Long>            resultIds;

    /**
     * The source list is read in run(), so the caller should not change it while the thread is
     * running; the result lists are created fresh for each search.
     */
    public DownloadSearchThread(final Activity activity, final ArrayList<VideoItem> sourceItems,
            final ArrayList<Long> sourceIds, final String query) {
        this.activity = activity;
        // The handler is bound to the main looper here, whatever thread builds the object, so the
        // post at the end of run() always lands on the UI thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.sourceItems = sourceItems;
        this.sourceIds = sourceIds;
        this.query = query;
        this.matchedItems = new ArrayList<>();
        this.matchedIds = new ArrayList<>();
        this.resultIds = new ArrayList<>();
        this.resultList = new ArrayList();
    }

    @Override
    public void run() {
        for (int i = 0; i < sourceItems.size(); i++) {
            final VideoItem item = sourceItems.get(i);
            // Null entries are skipped, and an empty query matches every item because contains("")
            // is true; the query is lowercased again on every pass.
            if (item != null && item.title.toLowerCase().contains(query.toLowerCase())) {
                matchedItems.add(item);
            }
        }

        // group the matches under a date header per day
        long prevDate = 0;
        for (final VideoItem item : matchedItems) {
            if (item != null) {
                // A prevDate of 0 marks the first non-null match, which always gets a header. Only
                // that first header can be the localized "today" string; later headers are always
                // formatted dates.
                if (prevDate == 0) {
                    final String timeStr;
                    if (DateUtil.isOnOrAfterToday(item.downloadTime)) {
                        timeStr = activity.getString(R.string.download_item_header_today);
                    } else {
                        timeStr = DateUtil.formatTime(item.downloadTime, "MMM dd, yyyy");
                    }
                    resultList.add(timeStr);
                } else if (!DateUtil.isSameDay(prevDate, item.downloadTime)) {
                    // A header is added only when the day changes between consecutive matches, so
                    // the grouping follows the order of sourceItems; for example, matches from
                    // days A, A, B give [A, item, item, B, item].
                    resultList.add(DateUtil.formatTime(item.downloadTime, "MMM dd, yyyy"));
                }
                prevDate = item.downloadTime;
                resultList.add(item);
            }
        }

        // headers get -1 as their id
        for (int i = 0; i < resultList.size(); i++) {
            // resultIds stays index-aligned with resultList, which lets the adapter and the
            // fragment's title count tell headers from videos by id.
            if (resultList.get(i) instanceof VideoItem) {
                matchedIds.add(((VideoItem) resultList.get(i)).rowId);
                resultIds.add(((VideoItem) resultList.get(i)).rowId);
            } else {
                resultIds.add(-1L);
            }
        }

        // If no listener was set before start(), the results are built and then dropped.
        if (listener != null) {
            // onResultsReady updates the list adapter, so it is posted to the main thread rather
            // than called from this worker thread.
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    listener.onResultsReady(resultList, resultIds);
                }
            });
        }
    }

    /**
     * resultList is a raw list because it mixes String headers with VideoItem rows, and resultIds
     * gives the matching id for each entry.
     */
    public interface ResultListener {
        void onResultsReady(ArrayList resultList, ArrayList<Long> resultIds);
    }
}
