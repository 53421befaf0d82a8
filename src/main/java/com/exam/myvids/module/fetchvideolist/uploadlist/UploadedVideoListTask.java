package com.exam.myvids.module.fetchvideolist.uploadlist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.module.fetchvideolist.FetchVideoListView;
import com.exam.myvids.rest.graph.FacebookGraphClient;
import com.exam.myvids.rest.object.RESTQueryParams;
import com.exam.myvids.rest.object.RESTUploadedRes;
import com.example.sdkgeneral.net.RestResult;

/**
 * Background thread that loads a page of tagged videos and posts the outcome to the listener on
 * the main thread.
 */
public class UploadedVideoListTask extends Thread {

    public final static String TAG = UploadedVideoListTask.class.getSimpleName();

    private Context context;

    private String cursor;

    public FetchVideoListView listener;

    private FacebookGraphClient restClient;

    public UploadedVideoListTask(Context context, String cursor){
        this.context = context;

        this.cursor = cursor;

        mainHandler = new Handler(Looper.getMainLooper());

        restClient = new FacebookGraphClient(this.context);
    }

    private Handler mainHandler;

    private RestResult<RESTUploadedRes> response;

    @Override
    public void run() {

        RESTQueryParams queryParams = new RESTQueryParams();

        queryParams.fields = "id,picture,created_time,description,source,type,from";

        queryParams.accessToken = AppPrefs.getFacebookAccessToken(context);

        // Without a cursor the first page is loaded; with one, paging continues after it.
        if (!a.a.a.a.a.a_2.a(cursor)) {

            queryParams.after = cursor;

            queryParams.pretty = "0";

        }

        // Only the query params are sent here, so the token comes from AppPrefs alone.
        response = restClient.getTaggedVideos(queryParams);

        // A null body means failure and the listener receives response.error instead of data.
        if (response.body != null) {

            if (listener != null) {

                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        // Missing paging or cursors yield null after and before values rather than
                        // throwing.
                        listener.onVideosLoaded(response.body.getData(), response.body == null || response.body.getPaging() == null || response.body.getPaging().getCursors() == null ? null : response.body.getPaging().getCursors().getAfter(), response.body == null || response.body.getPaging() == null || response.body.getPaging().getCursors() == null  ? null : response.body.getPaging().getCursors().getBefore());

                    }

                });

            }

        } else {

            if (listener != null) {

                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        listener.onError(response.error);

                    }

                });

            }

        }

    }

}
