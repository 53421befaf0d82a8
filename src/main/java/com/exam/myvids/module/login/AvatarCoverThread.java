/*
 * Fetches the user's large profile picture and cover through FacebookGraphClient on a background
 * thread and reports the outcome on the main thread. run() builds the query from the stored access
 * token, makes the call, then posts onSuccess with the response data or onError with the HTTP
 * result through a Handler bound to the main looper. The caller must assign listener before
 * start().
 */
package com.exam.myvids.module.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.rest.graph.FacebookGraphClient;
import com.exam.myvids.rest.object.RESTAvatarCoverRes;
import com.exam.myvids.rest.object.RESTQueryParams;
import com.example.sdkgeneral.connection.ApiResponse;
import com.example.sdkgeneral.connection.HttpResult;

public class AvatarCoverThread extends Thread {

    public static final String TAG = AvatarCoverThread.class.getSimpleName();

    private Context context;

    private FacebookGraphClient restClient;

    private Handler handler;

    private ApiResponse<RESTAvatarCoverRes> resp;

    /**
     * Package-private so the creator can assign it before start(); when it is null the request
     * still runs but nothing is reported.
     */
    AvatarCoverListener listener;

    public AvatarCoverThread(Context context) {
        super();

        this.context = context;
        // Bound to the main looper whatever thread constructs this object, so listener callbacks
        // can touch views.
        handler = new Handler(Looper.getMainLooper());
        restClient = new FacebookGraphClient(this.context);
    }

    @Override
    public void run() {

        RESTQueryParams params = new RESTQueryParams();
        // The token is read from preferences when the thread runs, not when it is constructed.
        params.fields = "picture.type(large),cover";
        params.accessToken = AppPrefs.getFacebookAccessToken(context);

        // The result is kept in a field so the Runnables posted below can read it after run() has
        // returned.
        resp = restClient.getAvatarCover(params);

        // A null data field is treated as failure, and then resp.result is passed to the listener
        // as is.
        if (resp.data != null) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(resp.data);
                    }
                });
            }
        } else {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(resp.result);
                    }
                });
            }
        }
    }

    public interface AvatarCoverListener {
        void onSuccess(RESTAvatarCoverRes resp);
        void onError(HttpResult error);
    }
}
