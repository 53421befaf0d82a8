package com.exam.myvids.rest.graph;

import android.content.Context;

import com.exam.myvids.rest.object.RESTAvatarCoverRes;
import com.exam.myvids.rest.object.RESTPageRes;
import com.exam.myvids.rest.object.RESTQueryParams;
import com.exam.myvids.rest.object.RESTTimelineRes;
import com.exam.myvids.rest.object.RESTUploadedRes;
import com.example.sdkgeneral.http.ApiResult;
import com.example.sdkgeneral.http.BaseRestClient;
import com.example.sdkgeneral.http.HttpConstants;
import com.example.sdkgeneral.http.HttpResponse;
import com.example.sdkgeneral.util.LogUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Each getter builds a URL, fetches it and returns an ApiResult; failures are reported through
 * errorCode rather than thrown, so callers must check both errorCode and data.
 */
public class FacebookGraphClient extends BaseRestClient {
    public static final String TAG = FacebookGraphClient.class.getSimpleName();

    public FacebookGraphClient(Context context) {
        super(context);
    }

    /**
     * Reads the avatar and cover of the current user from the v2.3 "me" node; params supply the
     * query string, including any fields selection.
     */
    public final ApiResult<RESTAvatarCoverRes> getAvatarCover(RESTQueryParams params) {
        ApiResult<RESTAvatarCoverRes> respond = new ApiResult<>();
        try {
            // toQueryString output is appended directly, so it must begin with "?" when non-empty;
            // an empty string requests the bare node.
            String urlSpec = "https://graph.facebook.com/v2.3/me"
                    + params.toQueryString();
            URL url = new URL(urlSpec);
            LogUtil.logDebug(TAG, url.toString());
            // The response is stored even when the status is not 200, so callers can inspect the
            // status code and body of a failed call.
            HttpResponse response = HttpResponse.fetch(url, HttpConstants.StatusCode.Code200.OK);
            respond.response = response;
            LogUtil.logDebug(TAG, String.valueOf(response.statusCode));
            // data is only set on a 200 status; any other status leaves data null and errorCode
            // unchanged.
            if (response.statusCode == HttpConstants.StatusCode.Code200.OK) {
                LogUtil.logDebug(TAG, response.body);
                respond.data = JsonMapper.parse(response.body, RESTAvatarCoverRes.class);
            }
        } catch (MalformedURLException e) {
            respond.errorCode = HttpConstants.ErrorCode.INVALID_URL.code;
            e.printStackTrace();
        } catch (IOException e) {
            respond.errorCode = HttpConstants.ErrorCode.PARSE_OBJECT_ERROR.code;
            e.printStackTrace();
        } catch (Exception e) {
            respond.errorCode = HttpConstants.ErrorCode.UNKNOWN.code;
            e.printStackTrace();
        }
        return respond;
    }

    /**
     * Unlike the other endpoints, the API version and node are supplied by the caller; version is
     * given without the leading "v", e.g. "2.3" yields "/v2.3/{nodeId}/videos".
     */
    public final ApiResult<RESTUploadedRes> getUploadedVideos(RESTQueryParams params,
                                                              String nodeId,
                                                              String version) {
        ApiResult<RESTUploadedRes> respond = new ApiResult<>();
        try {
            String urlSpec = "https://graph.facebook.com/v"
                    + version + "/"
                    + nodeId
                    + "/videos"
                    + params.toQueryString();
            URL url = new URL(urlSpec);
            LogUtil.logDebug(TAG, url.toString());
            HttpResponse response = HttpResponse.fetch(url, HttpConstants.StatusCode.Code200.OK);
            respond.response = response;
            LogUtil.logDebug(TAG, String.valueOf(response.statusCode));
            if (response.statusCode == HttpConstants.StatusCode.Code200.OK) {
                LogUtil.logDebug(TAG, response.body);
                respond.data = JsonMapper.parse(response.body, RESTUploadedRes.class);
            }
        } catch (MalformedURLException e) {
            respond.errorCode = HttpConstants.ErrorCode.INVALID_URL.code;
            e.printStackTrace();
        } catch (IOException e) {
            respond.errorCode = HttpConstants.ErrorCode.PARSE_OBJECT_ERROR.code;
            e.printStackTrace();
        } catch (Exception e) {
            respond.errorCode = HttpConstants.ErrorCode.UNKNOWN.code;
            e.printStackTrace();
        }
        return respond;
    }

    /**
     * Takes a complete URL, such as a paging next or previous link returned by an earlier
     * response, and sends it unchanged.
     */
    public final ApiResult<RESTTimelineRes> getTimelinePage(String url) {
        ApiResult<RESTTimelineRes> respond = new ApiResult<>();
        try {
            URL convertedUrl = new URL(url);
            LogUtil.logDebug(TAG, convertedUrl.toString());
            HttpResponse response = HttpResponse.fetch(convertedUrl, HttpConstants.StatusCode.Code200.OK);
            respond.response = response;
            LogUtil.logDebug(TAG, String.valueOf(response.statusCode));
            if (response.statusCode == HttpConstants.StatusCode.Code200.OK) {
                LogUtil.logDebug(TAG, response.body);
                respond.data = JsonMapper.parse(response.body, RESTTimelineRes.class);
            }
        } catch (MalformedURLException e) {
            respond.errorCode = HttpConstants.ErrorCode.INVALID_URL.code;
            e.printStackTrace();
        } catch (IOException e) {
            respond.errorCode = HttpConstants.ErrorCode.PARSE_OBJECT_ERROR.code;
            e.printStackTrace();
        } catch (Exception e) {
            respond.errorCode = HttpConstants.ErrorCode.UNKNOWN.code;
            e.printStackTrace();
        }
        return respond;
    }

    /**
     * The feed is parsed into the same timeline type that getTimelinePage reads, so its paging
     * links can be passed back to that method.
     */
    public final ApiResult<RESTTimelineRes> getFeed(RESTQueryParams params) {
        ApiResult<RESTTimelineRes> respond = new ApiResult<>();
        try {
            String urlSpec = "https://graph.facebook.com/v2.3/me/feed"
                    + params.toQueryString();
            URL url = new URL(urlSpec);
            LogUtil.logDebug(TAG, url.toString());
            HttpResponse response = HttpResponse.fetch(url, HttpConstants.StatusCode.Code200.OK);
            respond.response = response;
            LogUtil.logDebug(TAG, String.valueOf(response.statusCode));
            if (response.statusCode == HttpConstants.StatusCode.Code200.OK) {
                LogUtil.logDebug(TAG, response.body);
                respond.data = JsonMapper.parse(response.body, RESTTimelineRes.class);
            }
        } catch (MalformedURLException e) {
            respond.errorCode = HttpConstants.ErrorCode.INVALID_URL.code;
            e.printStackTrace();
        } catch (IOException e) {
            respond.errorCode = HttpConstants.ErrorCode.PARSE_OBJECT_ERROR.code;
            e.printStackTrace();
        } catch (Exception e) {
            respond.errorCode = HttpConstants.ErrorCode.UNKNOWN.code;
            e.printStackTrace();
        }
        return respond;
    }

    public final ApiResult<RESTUploadedRes> getUploadedVideosForMe(RESTQueryParams params) {
        ApiResult<RESTUploadedRes> respond = new ApiResult<>();
        try {
            String urlSpec = "https://graph.facebook.com/v2.3/me/videos/uploaded"
                    + params.toQueryString();
            URL url = new URL(urlSpec);
            LogUtil.logDebug(TAG, url.toString());
            HttpResponse response = HttpResponse.fetch(url, HttpConstants.StatusCode.Code200.OK);
            respond.response = response;
            LogUtil.logDebug(TAG, String.valueOf(response.statusCode));
            if (response.statusCode == HttpConstants.StatusCode.Code200.OK) {
                LogUtil.logDebug(TAG, response.body);
                respond.data = JsonMapper.parse(response.body, RESTUploadedRes.class);
            }
        } catch (MalformedURLException e) {
            respond.errorCode = HttpConstants.ErrorCode.INVALID_URL.code;
            e.printStackTrace();
        } catch (IOException e) {
            respond.errorCode = HttpConstants.ErrorCode.PARSE_OBJECT_ERROR.code;
            e.printStackTrace();
        } catch (Exception e) {
            respond.errorCode = HttpConstants.ErrorCode.UNKNOWN.code;
            e.printStackTrace();
        }
        return respond;
    }

    /**
     * This endpoint and getLikedPages call v2.8 while the others call v2.3; the response shapes
     * are assumed to match across versions.
     */
    public final ApiResult<RESTUploadedRes> getTaggedVideos(RESTQueryParams params) {
        ApiResult<RESTUploadedRes> respond = new ApiResult<>();
        try {
            String urlSpec = "https://graph.facebook.com/v2.8/me/videos/tagged"
                    + params.toQueryString();
            URL url = new URL(urlSpec);
            LogUtil.logDebug(TAG, url.toString());
            HttpResponse response = HttpResponse.fetch(url, HttpConstants.StatusCode.Code200.OK);
            respond.response = response;
            LogUtil.logDebug(TAG, String.valueOf(response.statusCode));
            if (response.statusCode == HttpConstants.StatusCode.Code200.OK) {
                LogUtil.logDebug(TAG, response.body);
                respond.data = JsonMapper.parse(response.body, RESTUploadedRes.class);
            }
        } catch (MalformedURLException e) {
            respond.errorCode = HttpConstants.ErrorCode.INVALID_URL.code;
            e.printStackTrace();
        } catch (IOException e) {
            respond.errorCode = HttpConstants.ErrorCode.PARSE_OBJECT_ERROR.code;
            e.printStackTrace();
        } catch (Exception e) {
            respond.errorCode = HttpConstants.ErrorCode.UNKNOWN.code;
            e.printStackTrace();
        }
        return respond;
    }


    /**
     * Liked pages are parsed as RESTPageRes, which uses cursor paging instead of next/previous
     * links.
     */
    public final ApiResult<RESTPageRes> getLikedPages(RESTQueryParams params) {
        ApiResult<RESTPageRes> respond = new ApiResult<>();
        try {
            String urlSpec = "https://graph.facebook.com/v2.8/me/likes"
                    + params.toQueryString();
            URL url = new URL(urlSpec);
            LogUtil.logDebug(TAG, url.toString());
            HttpResponse response = HttpResponse.fetch(url, HttpConstants.StatusCode.Code200.OK);
            respond.response = response;
            LogUtil.logDebug(TAG, String.valueOf(response.statusCode));
            if (response.statusCode == HttpConstants.StatusCode.Code200.OK) {
                LogUtil.logDebug(TAG, response.body);
                respond.data = JsonMapper.parse(response.body, RESTPageRes.class);
            }
        } catch (MalformedURLException e) {
            respond.errorCode = HttpConstants.ErrorCode.INVALID_URL.code;
            e.printStackTrace();
        } catch (IOException e) {
            respond.errorCode = HttpConstants.ErrorCode.PARSE_OBJECT_ERROR.code;
            e.printStackTrace();
        } catch (Exception e) {
            respond.errorCode = HttpConstants.ErrorCode.UNKNOWN.code;
            e.printStackTrace();
        }
        return respond;
    }

    public final ApiResult<RESTPageRes> getGroups(RESTQueryParams params) {
        ApiResult<RESTPageRes> respond = new ApiResult<>();
        try {
            String urlSpec = "https://graph.facebook.com/v2.3/me/groups"
                    + params.toQueryString();
            URL url = new URL(urlSpec);
            LogUtil.logDebug(TAG, url.toString());
            HttpResponse response = HttpResponse.fetch(url, HttpConstants.StatusCode.Code200.OK);
            respond.response = response;
            LogUtil.logDebug(TAG, String.valueOf(response.statusCode));
            if (response.statusCode == HttpConstants.StatusCode.Code200.OK) {
                LogUtil.logDebug(TAG, response.body);
                respond.data = JsonMapper.parse(response.body, RESTPageRes.class);
            }
        } catch (MalformedURLException e) {
            respond.errorCode = HttpConstants.ErrorCode.INVALID_URL.code;
            e.printStackTrace();
        } catch (IOException e) {
            respond.errorCode = HttpConstants.ErrorCode.PARSE_OBJECT_ERROR.code;
            e.printStackTrace();
        } catch (Exception e) {
            respond.errorCode = HttpConstants.ErrorCode.UNKNOWN.code;
            e.printStackTrace();
        }
        return respond;
    }

    public final ApiResult<RESTPageRes> getPageLikes(RESTQueryParams params) {
        ApiResult<RESTPageRes> respond = new ApiResult<>();
        try {
            // The node id is a fixed literal instead of a parameter, so every call requests that
            // same node.
            String nodeId = "YOUR_PAGE_ID";
            String urlSpec = "https://graph.facebook.com/v2.3/"
                    + nodeId
                    + "/likes"
                    + params.toQueryString();
            URL url = new URL(urlSpec);
            LogUtil.logDebug(TAG, url.toString());
            HttpResponse response = HttpResponse.fetch(url, HttpConstants.StatusCode.Code200.OK);
            respond.response = response;
            LogUtil.logDebug(TAG, String.valueOf(response.statusCode));
            if (response.statusCode == HttpConstants.StatusCode.Code200.OK) {
                LogUtil.logDebug(TAG, response.body);
                respond.data = JsonMapper.parse(response.body, RESTPageRes.class);
            }
        } catch (MalformedURLException e) {
            respond.errorCode = HttpConstants.ErrorCode.INVALID_URL.code;
            e.printStackTrace();
        } catch (IOException e) {
            respond.errorCode = HttpConstants.ErrorCode.PARSE_OBJECT_ERROR.code;
            e.printStackTrace();
        } catch (Exception e) {
            respond.errorCode = HttpConstants.ErrorCode.UNKNOWN.code;
            e.printStackTrace();
        }
        return respond;
    }
}
