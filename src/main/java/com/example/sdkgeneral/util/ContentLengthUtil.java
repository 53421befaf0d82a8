/*
 * Callback ContentLengthRunnable calls on the main thread with the byte length, -1 if unknown.
 */
package com.example.sdkgeneral.util;

public final class ContentLengthUtil {

    public interface ContentLengthListener {
        void onContentLength(long contentLength);
    }
}
