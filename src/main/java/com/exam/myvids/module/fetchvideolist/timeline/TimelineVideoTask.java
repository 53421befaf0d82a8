/*
 * Runs on its own thread to fetch one page of timeline posts and hand the result to a
 * FetchVideoListView on the main thread. It keeps only items whose type is "video", reverses their
 * order, and passes on the next and previous paging links. The constructor captures a main-looper
 * Handler and builds the REST client. run() then either sends a first-page query, with a field
 * list and the stored access token, or requests a page directly by the given cursor. The public
 * listener field is read only after the request returns, and if it is null at that point nothing
 * is delivered.
 */
package com.exam.myvids.module.fetchvideolist.timeline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.module.fetchvideolist.FetchVideoListView;
import com.exam.myvids.rest.graph.FacebookGraphClient;
import com.exam.myvids.rest.object.RESTQueryParams;
import com.exam.myvids.rest.object.RESTTimelineRes;
import com.exam.myvids.rest.object.RESTVideoInfoRes;
import com.example.sdkgeneral.connection.ApiResponse;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Download videos on users timeline
 * <br>To refresh videos set cursor as null or empty <br>
 * To load more videos use cursor <br>
 */
public class TimelineVideoTask  extends Thread {

    public final static String TAG = TimelineVideoTask.class.getSimpleName();

    private Context context;

    private String cursor;

    public FetchVideoListView listener;

    private FacebookGraphClient restClient;

    /**
     *
     * @param context
     * @param url paging url of the timeline; null or empty loads the first page
     */
    public  TimelineVideoTask(Context context, String url){
        this.context = context;

        this.cursor = url;

        // The Handler is bound to the main looper rather than the constructing thread's looper, so
        // posted callbacks run on the UI thread wherever the task was created.
        mainHandler = new Handler(Looper.getMainLooper());

        restClient = new FacebookGraphClient(this.context);
    }

    private Handler mainHandler;

    /**
     * Kept as a field so the posted Runnables can still read it after run() has returned; it is
     * written once per run, before anything is posted.
     */
    private ApiResponse<RESTTimelineRes> response;

    @Override
    public void run() {

        // isEmpty treats both null and "" as a refresh, so those build a first-page query; any
        // other value is sent as-is to getTimelinePage as a paging URL.
        if (StringUtils.isEmpty(cursor)) {

            RESTQueryParams queryParams = new RESTQueryParams();

            queryParams.fields = "id,picture,created_time,description,source,type,name,from";

            queryParams.accessToken = AppPrefs.getFacebookAccessToken(context);

            response = restClient.getFeed(queryParams);

        } else {

            //do only paging
            response = restClient.getTimelinePage(cursor);

        }


        if (response.data != null) {

            ApiResponse<RESTTimelineRes> feeds = response;

            RESTTimelineRes baseRes = response.data;

            ArrayList<RESTVideoInfoRes> videos = baseRes.getData();


            //remove other than the videos type after loading
            if (videos != null && videos.size() > 0) {

                // Walking from the end means remove(i) shifts only entries already checked. For
                // example, types [video, photo, video] keep index 2, drop index 1 and keep index
                // 0, leaving two items with none skipped. Null entries are left in the list.
                for (int i = videos.size() - 1; i >= 0; i--) {

                    RESTVideoInfoRes info = videos.get(i);

                    if (info != null && !info.getType().equals("video")) {
                        videos.remove(i);
                    }
                }

            }

            //reverse the actual list order
            if (videos != null) {
                // Reversal runs after filtering, so the listener gets the kept videos in the
                // opposite order from the response; for example [A, B] is delivered as [B, A].
                Collections.reverse(videos);
            }

            //replace list of videos
            baseRes.setData(videos);

            //replace the actual response
            feeds.data = baseRes;

            if (listener != null) {

                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        // The next and previous values are full paging URLs, each null when paging
                        // is absent. The next URL can be passed as the cursor of a new task to
                        // load more.
                        listener.onVideosLoaded(response.data.getData(), response.data == null || response.data.getPaging() == null ? null : response.data.getPaging().getNext(), response.data == null || response.data.getPaging() == null  ? null : response.data.getPaging().getPrevious());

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
