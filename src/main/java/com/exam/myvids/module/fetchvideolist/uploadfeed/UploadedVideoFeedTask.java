/*
 * Runs on its own thread to ask the client for videos uploaded to the current user, then posts
 * either the list with its after and before cursors, or the error result, to a FetchVideoListView
 * on the main thread. Every request uses the same field list and stored access token; a non-empty
 * cursor only adds paging parameters. No filtering or reordering is applied to the returned list.
 * The listener is read after the blocking request returns, so it has to be set by then to receive
 * anything.
 */
package com.exam.myvids.module.fetchvideolist.uploadfeed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.module.fetchvideolist.FetchVideoListView;
import com.exam.myvids.rest.graph.FacebookGraphClient;
import com.exam.myvids.rest.object.RESTQueryParams;
import com.exam.myvids.rest.object.RESTUploadedRes;
import com.example.sdkgeneral.connection.ApiResponse;
import org.apache.commons.lang3.StringUtils;

/**
 * Download videos uploaded to the current user profile
 */
public class UploadedVideoFeedTask extends Thread {

    public final static String TAG = UploadedVideoFeedTask.class.getSimpleName();

    private Context context;

    private String cursor;

    public FetchVideoListView listener;

    private FacebookGraphClient restClient;

    public UploadedVideoFeedTask(Context context, String cursor){
        this.context = context;

        this.cursor = cursor;

        // Bound to the main looper so the listener callbacks land on the UI thread regardless of
        // which thread built the task.
        mainHandler = new Handler(Looper.getMainLooper());

        restClient = new FacebookGraphClient(this.context);
    }

    private Handler mainHandler;

    /**
     * Stored in a field so the posted Runnable can read it after run() ends.
     */
    private ApiResponse<RESTUploadedRes> response;

    @Override
    public void run() {

        RESTQueryParams queryParams = new RESTQueryParams();

        queryParams.fields = "id,picture,created_time,description,source,type,from";

        queryParams.accessToken = AppPrefs.getFacebookAccessToken(context);

        // A null or "" cursor loads the first page. Any other value is sent as "after" and pretty
        // is set to "0", so later pages differ from the first request only in these two params.
        if (!StringUtils.isEmpty(cursor)) {

            queryParams.after = cursor;

            queryParams.pretty = "0";

        }

        response = restClient.getUploadedVideosForMe(queryParams);

        // With no body the listener gets onError with response.result; with a body it gets the data
        // and cursors.
        if (response.data != null) {

            if (listener != null) {

                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        // Both values come from paging.cursors, not from next/previous links, and
                        // each is null when paging or cursors are missing. The "after" value can
                        // be fed back as the cursor of a new task to get the following page.
                        listener.onVideosLoaded(response.data.getData(), response.data == null || response.data.getPaging() == null || response.data.getPaging().getCursors() == null ? null : response.data.getPaging().getCursors().getAfter(), response.data == null || response.data.getPaging() == null || response.data.getPaging().getCursors() == null  ? null : response.data.getPaging().getCursors().getBefore());

                    }

                });

            }

        } else {

            if (listener != null) {

                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        listener.onError(response.result);

                    }

                });

            }

        }

    }

}
