/*
 * Wraps Facebook Graph API GET requests for the signed-in user and for given nodes, mapping each
 * JSON reply onto one of the REST*Res types. Each method builds a java.net.URL, fetches it through
 * the inherited restConnection with 200 as the expected status, and stores the HttpResult. It
 * parses the body only on a 200, turns exceptions into ApiConstants.ErrorType codes, and hands the
 * response to withResult at its single return. The only shared state is the static graphBaseUrl,
 * read at call time by every method except getTimelinePage, which takes a complete URL. The
 * methods are independent and need no particular call order.
 */
package com.exam.myvids.rest.graph;

import android.content.Context;

import com.exam.myvids.rest.object.RESTAvatarCoverRes;
import com.exam.myvids.rest.object.RESTPageRes;
import com.exam.myvids.rest.object.RESTQueryParams;
import com.exam.myvids.rest.object.RESTTimelineRes;
import com.exam.myvids.rest.object.RESTUploadedRes;
import com.example.sdkgeneral.connection.ApiConstants;
import com.example.sdkgeneral.connection.ApiResponse;
import com.example.sdkgeneral.connection.BaseApiClient;
import com.example.sdkgeneral.connection.HttpResult;
import com.example.sdkgeneral.util.JsonMapper;
import com.example.sdkgeneral.util.LogUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Each getter builds a URL, fetches it and returns an ApiResponse; failures are reported through
 * resultCode and result rather than thrown, so callers must check both result and data.
 */
public class FacebookGraphClient extends BaseApiClient {
    /**
     * Log tag for every LogUtil call in this class; getSimpleName gives the bare class name
     * without the package.
     */
    public static final String TAG = FacebookGraphClient.class.getSimpleName();

    /** Base of every Graph request; a test or local run points it at a local server. */
    public static String graphBaseUrl = "https://graph.facebook.com";

    /**
     * The Context goes straight to BaseApiClient; this class keeps no per-instance fields of its
     * own.
     */
    public FacebookGraphClient(Context context) {
        super(context);
    }

    public final ApiResponse<RESTAvatarCoverRes> getAvatarCover(RESTQueryParams params) {
        ApiResponse<RESTAvatarCoverRes> respond = new ApiResponse<>();
        try {
            // A null params throws NullPointerException here, before any request is made. That
            // falls through to the generic Exception catch and yields the UNKNOWN code; the same
            // holds for every method that takes params.
            String urlSpec = graphBaseUrl + "/v2.3/me"
                    + params.toQueryString();
            URL url = new URL(urlSpec);
            LogUtil.logDebug(TAG, url.toString());
            // The second argument is the status code the request is expected to return; the status
            // actually received is still checked below before anything is parsed.
            HttpResult response = restConnection.fetch(url, ApiConstants.HttpStatus.C200.code);
            // Stored before parsing so that, if parsing fails, the caller still gets the real HTTP
            // result and withResult does not replace it with a synthetic one.
            respond.result = response;
            LogUtil.logDebug(TAG, String.valueOf(response.statusCode));
            // data is only set on a 200 status; any other status leaves data null and resultCode
            // unchanged.
            if (response.statusCode == ApiConstants.HttpStatus.C200.code) {
                LogUtil.logDebug(TAG, response.body);
                // The response types ignore unknown properties, so extra Graph fields do not break
                // parsing. If parse throws, the exception lands in one of the catch branches below
                // and data stays null.
                respond.data = JsonMapper.parse(response.body, RESTAvatarCoverRes.class);
            }
        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so this catch must stay ahead of
            // the IOException one, which would otherwise swallow it. The response then carries
            // INVALID_URL and no HttpResult until withResult adds one.
            respond.resultCode = ApiConstants.ErrorType.INVALID_URL.code;
            e.printStackTrace();
        } catch (IOException e) {
            // Any other IOException raised in the try block, whether from the fetch or from
            // parsing, is reported as PARSE_OBJECT_ERROR. If it came after the fetch, result
            // already holds the real HttpResult.
            respond.resultCode = ApiConstants.ErrorType.PARSE_OBJECT_ERROR.code;
            e.printStackTrace();
        } catch (Exception e) {
            // Catches everything else, including runtime exceptions such as a NullPointerException
            // from a null params, so those failures come back as UNKNOWN instead of propagating to
            // the caller.
            respond.resultCode = ApiConstants.ErrorType.UNKNOWN.code;
            e.printStackTrace();
        }
        // Single exit point, so every outcome, including each catch branch, passes through
        // withResult.
        return withResult(respond);
    }

    /**
     * Same flow as getAvatarCover, but for the videos edge of any node, at a caller-chosen API
     * version given without the leading v. For example, nodeId 123 and version 2.8 give
     * graphBaseUrl + /v2.8/123/videos plus the query string.
     */
    public final ApiResponse<RESTUploadedRes> getUploadedVideos(RESTQueryParams params,
                                                              String nodeId,
                                                              String version) {
        ApiResponse<RESTUploadedRes> respond = new ApiResponse<>();
        try {
            // Plain string concatenation, so a null nodeId or version becomes the text null inside
            // the path rather than failing at this point.
            String urlSpec = graphBaseUrl + "/v"
                    + version + "/"
                    + nodeId
                    + "/videos"
                    + params.toQueryString();
            URL url = new URL(urlSpec);
            LogUtil.logDebug(TAG, url.toString());
            HttpResult response = restConnection.fetch(url, ApiConstants.HttpStatus.C200.code);
            respond.result = response;
            LogUtil.logDebug(TAG, String.valueOf(response.statusCode));
            if (response.statusCode == ApiConstants.HttpStatus.C200.code) {
                LogUtil.logDebug(TAG, response.body);
                respond.data = JsonMapper.parse(response.body, RESTUploadedRes.class);
            }
        } catch (MalformedURLException e) {
            respond.resultCode = ApiConstants.ErrorType.INVALID_URL.code;
            e.printStackTrace();
        } catch (IOException e) {
            respond.resultCode = ApiConstants.ErrorType.PARSE_OBJECT_ERROR.code;
            e.printStackTrace();
        } catch (Exception e) {
            respond.resultCode = ApiConstants.ErrorType.UNKNOWN.code;
            e.printStackTrace();
        }
        return withResult(respond);
    }

    /**
     * Fetches the given URL exactly as passed, without graphBaseUrl or a version prefix, and
     * parses it into RESTTimelineRes, the same type getFeed returns.
     */
    public final ApiResponse<RESTTimelineRes> getTimelinePage(String url) {
        ApiResponse<RESTTimelineRes> respond = new ApiResponse<>();
        try {
            // A url string that java.net.URL cannot parse fails here with MalformedURLException,
            // so no request is sent and the result is INVALID_URL.
            URL convertedUrl = new URL(url);
            LogUtil.logDebug(TAG, convertedUrl.toString());
            HttpResult response = restConnection.fetch(convertedUrl, ApiConstants.HttpStatus.C200.code);
            respond.result = response;
            LogUtil.logDebug(TAG, String.valueOf(response.statusCode));
            if (response.statusCode == ApiConstants.HttpStatus.C200.code) {
                LogUtil.logDebug(TAG, response.body);
                respond.data = JsonMapper.parse(response.body, RESTTimelineRes.class);
            }
        } catch (MalformedURLException e) {
            respond.resultCode = ApiConstants.ErrorType.INVALID_URL.code;
            e.printStackTrace();
        } catch (IOException e) {
            respond.resultCode = ApiConstants.ErrorType.PARSE_OBJECT_ERROR.code;
            e.printStackTrace();
        } catch (Exception e) {
            respond.resultCode = ApiConstants.ErrorType.UNKNOWN.code;
            e.printStackTrace();
        }
        return withResult(respond);
    }

    /**
     * Requests the me/feed edge at v2.3 and maps it onto RESTTimelineRes, sharing that shape with
     * getTimelinePage.
     */
    public final ApiResponse<RESTTimelineRes> getFeed(RESTQueryParams params) {
        ApiResponse<RESTTimelineRes> respond = new ApiResponse<>();
        try {
            String urlSpec = graphBaseUrl + "/v2.3/me/feed"
                    + params.toQueryString();
            URL url = new URL(urlSpec);
            LogUtil.logDebug(TAG, url.toString());
            HttpResult response = restConnection.fetch(url, ApiConstants.HttpStatus.C200.code);
            respond.result = response;
            LogUtil.logDebug(TAG, String.valueOf(response.statusCode));
            if (response.statusCode == ApiConstants.HttpStatus.C200.code) {
                LogUtil.logDebug(TAG, response.body);
                respond.data = JsonMapper.parse(response.body, RESTTimelineRes.class);
            }
        } catch (MalformedURLException e) {
            respond.resultCode = ApiConstants.ErrorType.INVALID_URL.code;
            e.printStackTrace();
        } catch (IOException e) {
            respond.resultCode = ApiConstants.ErrorType.PARSE_OBJECT_ERROR.code;
            e.printStackTrace();
        } catch (Exception e) {
            respond.resultCode = ApiConstants.ErrorType.UNKNOWN.code;
            e.printStackTrace();
        }
        return withResult(respond);
    }

    /**
     * Requests me/videos/uploaded at v2.3; the body uses the same RESTUploadedRes shape as
     * getUploadedVideos and getTaggedVideos.
     */
    public final ApiResponse<RESTUploadedRes> getUploadedVideosForMe(RESTQueryParams params) {
        ApiResponse<RESTUploadedRes> respond = new ApiResponse<>();
        try {
            String urlSpec = graphBaseUrl + "/v2.3/me/videos/uploaded"
                    + params.toQueryString();
            URL url = new URL(urlSpec);
            LogUtil.logDebug(TAG, url.toString());
            HttpResult response = restConnection.fetch(url, ApiConstants.HttpStatus.C200.code);
            respond.result = response;
            LogUtil.logDebug(TAG, String.valueOf(response.statusCode));
            if (response.statusCode == ApiConstants.HttpStatus.C200.code) {
                LogUtil.logDebug(TAG, response.body);
                respond.data = JsonMapper.parse(response.body, RESTUploadedRes.class);
            }
        } catch (MalformedURLException e) {
            respond.resultCode = ApiConstants.ErrorType.INVALID_URL.code;
            e.printStackTrace();
        } catch (IOException e) {
            respond.resultCode = ApiConstants.ErrorType.PARSE_OBJECT_ERROR.code;
            e.printStackTrace();
        } catch (Exception e) {
            respond.resultCode = ApiConstants.ErrorType.UNKNOWN.code;
            e.printStackTrace();
        }
        return withResult(respond);
    }

    /**
     * Requests me/videos/tagged at v2.8, a different version from the v2.3 endpoints above, and
     * parses into RESTUploadedRes.
     */
    public final ApiResponse<RESTUploadedRes> getTaggedVideos(RESTQueryParams params) {
        ApiResponse<RESTUploadedRes> respond = new ApiResponse<>();
        try {
            String urlSpec = graphBaseUrl + "/v2.8/me/videos/tagged"
                    + params.toQueryString();
            URL url = new URL(urlSpec);
            LogUtil.logDebug(TAG, url.toString());
            HttpResult response = restConnection.fetch(url, ApiConstants.HttpStatus.C200.code);
            respond.result = response;
            LogUtil.logDebug(TAG, String.valueOf(response.statusCode));
            if (response.statusCode == ApiConstants.HttpStatus.C200.code) {
                LogUtil.logDebug(TAG, response.body);
                respond.data = JsonMapper.parse(response.body, RESTUploadedRes.class);
            }
        } catch (MalformedURLException e) {
            respond.resultCode = ApiConstants.ErrorType.INVALID_URL.code;
            e.printStackTrace();
        } catch (IOException e) {
            respond.resultCode = ApiConstants.ErrorType.PARSE_OBJECT_ERROR.code;
            e.printStackTrace();
        } catch (Exception e) {
            respond.resultCode = ApiConstants.ErrorType.UNKNOWN.code;
            e.printStackTrace();
        }
        return withResult(respond);
    }


    /**
     * Requests me/likes at v2.8 and parses into RESTPageRes, the shape shared with getGroups and
     * getPageLikes.
     */
    public final ApiResponse<RESTPageRes> getLikedPages(RESTQueryParams params) {
        ApiResponse<RESTPageRes> respond = new ApiResponse<>();
        try {
            String urlSpec = graphBaseUrl + "/v2.8/me/likes"
                    + params.toQueryString();
            URL url = new URL(urlSpec);
            LogUtil.logDebug(TAG, url.toString());
            HttpResult response = restConnection.fetch(url, ApiConstants.HttpStatus.C200.code);
            respond.result = response;
            LogUtil.logDebug(TAG, String.valueOf(response.statusCode));
            if (response.statusCode == ApiConstants.HttpStatus.C200.code) {
                LogUtil.logDebug(TAG, response.body);
                respond.data = JsonMapper.parse(response.body, RESTPageRes.class);
            }
        } catch (MalformedURLException e) {
            respond.resultCode = ApiConstants.ErrorType.INVALID_URL.code;
            e.printStackTrace();
        } catch (IOException e) {
            respond.resultCode = ApiConstants.ErrorType.PARSE_OBJECT_ERROR.code;
            e.printStackTrace();
        } catch (Exception e) {
            respond.resultCode = ApiConstants.ErrorType.UNKNOWN.code;
            e.printStackTrace();
        }
        return withResult(respond);
    }

    /**
     * Requests me/groups at v2.3 and parses into RESTPageRes.
     */
    public final ApiResponse<RESTPageRes> getGroups(RESTQueryParams params) {
        ApiResponse<RESTPageRes> respond = new ApiResponse<>();
        try {
            String urlSpec = graphBaseUrl + "/v2.3/me/groups"
                    + params.toQueryString();
            URL url = new URL(urlSpec);
            LogUtil.logDebug(TAG, url.toString());
            HttpResult response = restConnection.fetch(url, ApiConstants.HttpStatus.C200.code);
            respond.result = response;
            LogUtil.logDebug(TAG, String.valueOf(response.statusCode));
            if (response.statusCode == ApiConstants.HttpStatus.C200.code) {
                LogUtil.logDebug(TAG, response.body);
                respond.data = JsonMapper.parse(response.body, RESTPageRes.class);
            }
        } catch (MalformedURLException e) {
            respond.resultCode = ApiConstants.ErrorType.INVALID_URL.code;
            e.printStackTrace();
        } catch (IOException e) {
            respond.resultCode = ApiConstants.ErrorType.PARSE_OBJECT_ERROR.code;
            e.printStackTrace();
        } catch (Exception e) {
            respond.resultCode = ApiConstants.ErrorType.UNKNOWN.code;
            e.printStackTrace();
        }
        return withResult(respond);
    }

    /**
     * Requests the likes edge of a node at v2.3. The node id is fixed inside the method rather
     * than passed in as in getUploadedVideos. The body parses into RESTPageRes.
     */
    public final ApiResponse<RESTPageRes> getPageLikes(RESTQueryParams params) {
        ApiResponse<RESTPageRes> respond = new ApiResponse<>();
        try {
            String nodeId = "YOUR_PAGE_ID";
            String urlSpec = graphBaseUrl + "/v2.3/"
                    + nodeId
                    + "/likes"
                    + params.toQueryString();
            URL url = new URL(urlSpec);
            LogUtil.logDebug(TAG, url.toString());
            HttpResult response = restConnection.fetch(url, ApiConstants.HttpStatus.C200.code);
            respond.result = response;
            LogUtil.logDebug(TAG, String.valueOf(response.statusCode));
            if (response.statusCode == ApiConstants.HttpStatus.C200.code) {
                LogUtil.logDebug(TAG, response.body);
                respond.data = JsonMapper.parse(response.body, RESTPageRes.class);
            }
        } catch (MalformedURLException e) {
            respond.resultCode = ApiConstants.ErrorType.INVALID_URL.code;
            e.printStackTrace();
        } catch (IOException e) {
            respond.resultCode = ApiConstants.ErrorType.PARSE_OBJECT_ERROR.code;
            e.printStackTrace();
        } catch (Exception e) {
            respond.resultCode = ApiConstants.ErrorType.UNKNOWN.code;
            e.printStackTrace();
        }
        return withResult(respond);
    }

    /**
     * A request that failed before any response still hands the caller an HttpResult, whose
     * statusCode is then the ApiConstants.ErrorType code.
     */
    private static <T> ApiResponse<T> withResult(ApiResponse<T> respond) {
        // Only fills in a result when none was stored, which happens when an exception was thrown
        // before the fetch returned. For example, a MalformedURLException leaves result null, so
        // the new HttpResult gets a statusCode equal to the INVALID_URL code. A non-200 reply
        // already has its own result and is left untouched.
        if (respond.result == null) {
            respond.result = new HttpResult();
            respond.result.statusCode = respond.resultCode;
        }
        return respond;
    }
}
