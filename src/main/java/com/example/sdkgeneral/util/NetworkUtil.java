package com.example.sdkgeneral.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworkUtil {

    /**
     * True when the active network is connected (needs ACCESS_NETWORK_STATE).
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static final class ContentInfo {
        /**
         * Content-Length in bytes, -1 when the server does not send it.
         */
        public long length;
        /**
         * Content-Type without parameters, e.g. "video/mp4"; null when the server does not send it.
         */
        public String mimeType;
    }

    /**
     * Asks the server with a HEAD request. Blocks, so call it off the main thread. Returns null
     * when the request fails or the answer is not 2xx.
     */
    public static ContentInfo getContentInfo(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            ContentInfo info = new ContentInfo();
            String length = conn.getHeaderField("Content-Length");
            info.length = length == null ? -1 : Long.parseLong(length.trim());
            String type = conn.getContentType();
            info.mimeType = type == null ? null : type.split(";")[0].trim();
            return info;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The last path segment, e.g. "clip.mp4" for "http://host/v/clip.mp4?x=1".
     */
    public static String getFileNameFromUrl(String url) {
        return Uri.parse(url).getLastPathSegment();
    }
}
