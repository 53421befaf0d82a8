/*
 * Loads one page of groups for the stored access token on a background thread and delivers the
 * outcome to a PageListCallback on the main thread. The constructor binds a main-looper Handler
 * and a client. Once the caller starts the thread, run() builds the query and calls the client
 * once. It then posts either the page list with its paging cursors or the failure result.
 */
package com.exam.myvids.module.fetchpagelist.basic;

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

public class BasicPageFetcher extends Thread
{
    public static final String TAG = BasicPageFetcher.class.getSimpleName();

    private Context context;
    /**
     * Assign before start(), because run() reads it only after the request finishes; if it is
     * still null then, the outcome is dropped silently.
     */
    public PageListCallback listener;
    private Handler mainHandler;
    private FacebookGraphClient client;
    /**
     * Kept in a field so the posted Runnable can read it on the main thread after run() has
     * returned.
     */
    private ApiResponse<RESTPageRes> response;

    private String cursor;

    public BasicPageFetcher(Context context, String cursor)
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
        queryParams.fields = "id,name,picture.type(large),cover";
        queryParams.accessToken = AppPrefs.getFacebookAccessToken(context);
        // StringUtils.isEmpty is true for both null and "", so either leaves after unset and asks
        // for the first page; a cursor such as "abc" asks for the page after it.
        if (!StringUtils.isEmpty(cursor)) queryParams.after = cursor;

        // The result is read on the next line, so this call returns the finished response on this
        // worker thread.
        response = client.getGroups(queryParams);
        if (response.data != null)
        {
            if (listener != null)
            {
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Each cursor falls back to null when paging or cursors are absent, so a
                        // reply with data but no paging yields onPagesLoaded(list, null, null).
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
