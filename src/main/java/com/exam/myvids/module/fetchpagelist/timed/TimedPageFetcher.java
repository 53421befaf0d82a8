/*
 * Fetches one page of liked pages, with category and created_time, on a worker thread and hands
 * the outcome to a PageListCallback on the main thread. The constructor prepares a main-looper
 * Handler and the client. After start(), run() builds the query from the stored access token and
 * an optional cursor and makes one client call. It then posts the page list and its cursors, or
 * the failure result when no data came back.
 */
package com.exam.myvids.module.fetchpagelist.timed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.module.fetchpagelist.PageListCallback;
import com.exam.myvids.rest.graph.FacebookGraphClient;
import com.exam.myvids.rest.object.RESTPageRes;
import com.exam.myvids.rest.object.RESTQueryParams;
import com.example.sdkgeneral.connection.ApiResponse;
import org.apache.commons.lang3.StringUtils;

public class TimedPageFetcher extends Thread
{
    public static final String TAG = TimedPageFetcher.class.getSimpleName();

    private Context context;
    /**
     * Assign before start(); run() reads it only after the request, and when it is null the
     * outcome goes nowhere.
     */
    public PageListCallback listener;
    private Handler mainHandler;
    private FacebookGraphClient client;
    /**
     * A field rather than a local so the Runnable posted to the main thread can read it later.
     */
    private ApiResponse<RESTPageRes> response;

    private String cursor;

    public TimedPageFetcher(Context context, String cursor)
    {
        this.context = context;
        this.cursor = cursor;

        mainHandler = new Handler(Looper.getMainLooper());
        client = new FacebookGraphClient(this.context);
    }

    @Override
    public void run()
    {
        RESTQueryParams queryParams = new RESTQueryParams();
        queryParams.fields = "id,name,category,created_time,picture.type(large),cover";
        queryParams.accessToken = AppPrefs.getFacebookAccessToken(context);
        // StringUtils.isEmpty treats null and "" alike, so both request the first page; any
        // non-empty cursor requests the page after it.
        if (!StringUtils.isEmpty(cursor)) queryParams.after = cursor;

        // Its result is inspected immediately, so the request finishes on this worker thread
        // before the branch below.
        response = client.getLikedPages(queryParams);
        if (response.data != null)
        {
            if (listener != null)
            {
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Cursors default to null when paging or cursors are missing, so data with
                        // no paging gives onPagesLoaded(list, null, null).
                        listener.onPagesLoaded(response.data.getData(),
                                response.data != null && response.data.getPaging() != null && response.data.getPaging().getCursors() != null ? response.data.getPaging().getCursors().getAfter() : null,
                                response.data != null && response.data.getPaging() != null && response.data.getPaging().getCursors() != null ? response.data.getPaging().getCursors().getBefore() : null);
                    }
                });
            }
        }
        else
        {
            if (listener != null)
            {
                // Reached only when data is null; the failure in response.result goes to onError
                // on the main thread.
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onError(response.result);
                    }
                });
            }
        }
    }
}
