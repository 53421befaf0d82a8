/*
 * Callback contract through which a loading task reports either a page of videos with its next
 * cursor or an HTTP failure.
 */
package com.exam.myvids.module.fetchvideolist;

import com.exam.myvids.rest.object.RESTVideoInfoRes;
import com.example.sdkgeneral.connection.HttpResult;

import java.util.ArrayList;

public interface FetchVideoListView {
    void onVideosLoaded(ArrayList<RESTVideoInfoRes> videos, String nextCursor, String nextCursorParam);
    void onError(HttpResult httpResult);
}
