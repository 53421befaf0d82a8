/*
 * Downloads and decodes an image on the calling thread, turning every failure, including a
 * non-HTTP url, into null and releasing the connection on every path.
 */
package com.example.sdkgeneral.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class BitmapUtil {

    /**
     * Blocks while downloading. null for an empty url, a failed request or data that is not an
     * image.
     */
    public static Bitmap downloadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are 15 s; a stalled connect or read throws SocketTimeoutException, which
            // the catch below turns into null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Only 200 passes; 206, 204 or a redirect that was not followed all give null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
