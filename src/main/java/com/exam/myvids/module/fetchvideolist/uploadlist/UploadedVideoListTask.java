/*
 * Runs on its own thread to fetch a page of videos through the client's tagged-videos call and
 * posts the outcome to a FetchVideoListView on the main thread. run() builds query params from a
 * fixed field list and the stored token, and adds the cursor as "after" when one is given. It then
 * makes one blocking call and posts either onVideosLoaded, with the data and its after/before
 * cursors, or onError. The returned list is passed on unchanged.
 */
package com.exam.myvids.module.fetchvideolist.uploadlist;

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

public class UploadedVideoListTask extends Thread {

    public final static String TAG = UploadedVideoListTask.class.getSimpleName();

    private Context context;

    private String cursor;

    public FetchVideoListView listener;

    private FacebookGraphClient restClient;

    public UploadedVideoListTask(Context context, String cursor){
        this.context = context;

        this.cursor = cursor;

        // The main-looper Handler is what moves the listener callbacks off this worker thread and
        // onto the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());

        restClient = new FacebookGraphClient(this.context);
    }

    private Handler mainHandler;

    /**
     * Held as a field because the posted Runnable reads it after run() has finished.
     */
    private ApiResponse<RESTUploadedRes> response;

    @Override
    public void run() {

        RESTQueryParams queryParams = new RESTQueryParams();

        queryParams.fields = "id,picture,created_time,description,source,type,from";

        queryParams.accessToken = AppPrefs.getFacebookAccessToken(context);

        // A null or "" cursor means the first page. Otherwise the cursor becomes the "after"
        // parameter, and pretty is set to "0" only on these paged requests.
        if (!StringUtils.isEmpty(cursor)) {

            queryParams.after = cursor;

            queryParams.pretty = "0";

        }

        response = restClient.getTaggedVideos(queryParams);

        // A null body means failure and the listener receives response.result instead of data.
        if (response.data != null) {

            if (listener != null) {

                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        // Each cursor is null when paging or its cursors block is absent, so a
                        // null "after" gives the caller nothing further to page with.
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
