/*
 * Runs on its own thread to fetch the uploaded videos of a given page id through the client, using
 * the API version passed in. The result is posted to a FetchVideoListView on the main thread. The
 * constructor stores the page id, version and cursor and creates a main-looper Handler plus the
 * REST client. run() makes one blocking request, then posts either the list with its after/before
 * cursors or the error result. The listener must be set before the request returns to receive
 * anything.
 */
package com.exam.myvids.module.fetchvideolist.uploadpage;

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

public class UploadedVideoPageTask extends Thread {

    public final static String TAG = UploadedVideoPageTask.class.getSimpleName();

    private Context context;

    private String cursor;

    /**
     * Stored as given and forwarded unchanged to getUploadedVideos; nothing here checks it for
     * null or emptiness.
     */
    private String pageId;

    /**
     * Passed straight to the client call alongside pageId; this class never reads it otherwise.
     */
    private String apiVersion;

    public FetchVideoListView listener;

    private FacebookGraphClient restClient;

    public UploadedVideoPageTask(Context context, String cursor, String pageId, String apiVersion){
        this.context = context;

        this.cursor = cursor;

        this.pageId = pageId;

        // Binding to the main looper keeps the listener callbacks on the UI thread even though
        // run() executes on this worker thread.
        mainHandler = new Handler(Looper.getMainLooper());

        restClient = new FacebookGraphClient(this.context);

        this.apiVersion = apiVersion;
    }

    private Handler mainHandler;

    private ApiResponse<RESTUploadedRes> response;

    @Override
    public void run() {

        RESTQueryParams queryParams = new RESTQueryParams();

        // This field list asks for length and updated_time and omits created_time and type, so
        // items from this task carry a different set of fields than the other list tasks.
        queryParams.fields = "id,description,source,picture,length,updated_time,from";

        // The stored token goes into the query params while the constructor's pageId and
        // apiVersion are passed separately to the client call.
        queryParams.accessToken = AppPrefs.getFacebookAccessToken(context);

        // Null or "" requests the first page; any other value is sent as "after", together with
        // pretty set to "0".
        if (!StringUtils.isEmpty(cursor)) {

            queryParams.after = cursor;

            queryParams.pretty = "0";

        }

        response = restClient.getUploadedVideos(queryParams, pageId, apiVersion);

        // A null body is reported as an error, carrying response.result.
        if (response.data != null) {

            if (listener != null) {

                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        // Each cursor is null when paging or its cursors block is missing; the
                        // "after" value can be passed as the cursor of a new task to load the next
                        // page.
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
