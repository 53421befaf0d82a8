/*
 * Requests one page of page likes, with each entry's category, off the main thread and reports
 * back through a PageListCallback on the main thread. The constructor creates a Handler on the
 * main looper and the client. When the thread is started, run() builds the query from the stored
 * access token and optional cursor and makes one client call. It then posts either the page list
 * plus its after and before cursors, or the failure result.
 */
package com.exam.myvids.module.fetchpagelist.category;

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

public class CategoryPageFetcher extends Thread
{
    public static final String TAG = CategoryPageFetcher.class.getSimpleName();

    private Context context;
    /**
     * Set before calling start(); run() reads it after the request, and a null listener means the
     * result is discarded.
     */
    public PageListCallback listener;
    private Handler mainHandler;
    private FacebookGraphClient client;
    /**
     * Stored in a field because the posted Runnable reads it on the main thread once run() is
     * done.
     */
    private ApiResponse<RESTPageRes> response;

    private String cursor;

    public CategoryPageFetcher(Context context, String cursor)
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
        queryParams.fields = "id,name,category,picture.type(large),cover";
        queryParams.accessToken = AppPrefs.getFacebookAccessToken(context);
        // A null or empty cursor leaves after unset, so the first page is fetched; any other value
        // continues from that cursor.
        if (!StringUtils.isEmpty(cursor)) queryParams.after = cursor;

        // The response is checked right after, so this call completes synchronously on the worker
        // thread.
        response = client.getPageLikes(queryParams);
        if (response.data != null)
        {
            if (listener != null)
            {
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Missing paging or cursors turn both cursor arguments into null, e.g.
                        // data without paging gives onPagesLoaded(list, null, null).
                        listener.onPagesLoaded(response.data.getData(),
                                response.data != null && response.data.getPaging() != null && response.data.getPaging().getCursors() != null ? response.data.getPaging().getCursors().getAfter() : null,
                                response.data != null && response.data.getPaging() != null && response.data.getPaging().getCursors() != null ? response.data.getPaging().getCursors().getBefore() : null);
                    }
                });
            }
        }
        else
        {
            // Only reached when data is null, so response.result carries the failure for the
            // listener.
            if (listener != null)
            {
                // Posting keeps onError on the main thread, the same thread the success path uses.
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
