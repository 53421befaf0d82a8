/*
 * Runs on its own thread to load finished, unprotected video items from the DAO that
 * VideoDaoFactory creates. It collects their file paths in list order and posts that list to an
 * OnImagesLoadedListener on the main thread. The package-visible listener has to be set before
 * run() reaches the post, otherwise nothing is delivered.
 */
package com.exam.myvids.module.gallery;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.exam.myvids.video.VideoDao;
import com.exam.myvids.video.VideoDaoFactory;
import com.exam.myvids.video.VideoItem;

import java.util.ArrayList;

public class GalleryImageLoader extends Thread {

    public final static String TAG = GalleryImageLoader.class.getSimpleName();

    public interface OnImagesLoadedListener {

        /**
         * Gets called on the main thread once the file paths are loaded
         * @param livePaths file paths of the loaded items
         */
        void onImagesLoaded(ArrayList<String> livePaths);

    }

    OnImagesLoadedListener listener;

    private VideoDao dataSource;

    private ArrayList<VideoItem> items;

    private Handler mainHandler;

    private Activity activity;

    public GalleryImageLoader(Activity activity){

        this.activity = activity;

        // The factory result is cast to VideoDao, so it must return a VideoDao instance or
        // construction fails with ClassCastException.
        dataSource = (VideoDao) VideoDaoFactory.newVideoDao();

        mainHandler = new Handler(Looper.getMainLooper());

    }

    @Override
    public void run() {

        // The query runs on this worker thread, keeping DAO access off the UI thread. An empty
        // result leads to an empty paths list being delivered.
        items = dataSource.listDoneUnprotected();

        final ArrayList<Long> rowIds = new ArrayList<Long>();

        // Declared final so the posted Runnable can capture it; each path sits at the same index
        // as its item.
        final ArrayList<String> paths = new ArrayList<String>();

        for (int i = 0; i < items.size(); i++) {

            rowIds.add(items.get(i).rowId);

            paths.add(items.get(i).getFilePath());

        }

        if (listener != null) {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    listener.onImagesLoaded(paths);
                }

            });

        }

    }

}
