package com.example.sdkgeneral.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Looks up the content length of url on the thread that runs it and hands it to the listener on
 * the main thread, so the listener may update views. Nothing is reported when the lookup fails.
 */
public final class ContentLengthRunnable implements Runnable {
    private final String url;
    private final ContentLengthUtil.ContentLengthListener listener;

    public ContentLengthRunnable(String url, ContentLengthUtil.ContentLengthListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        final NetworkUtil.ContentInfo info = NetworkUtil.getContentInfo(url);
        if (info != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onContentLength(info.length);
                }
            });
        }
    }
}
