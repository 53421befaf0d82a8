/*
 * Base for API clients that gives subclasses a Context, a JsonMapper and a RestConnection through
 * protected fields. Both helpers are created in the constructor from the same context, and debug
 * logging brackets each step.
 */
package com.example.sdkgeneral.connection;

import android.content.Context;

import com.example.sdkgeneral.util.JsonMapper;
import com.example.sdkgeneral.util.LogUtil;

public abstract class BaseApiClient {
    protected JsonMapper jsonParser;
    protected RestConnection restConnection;
    protected Context context;

    public static final String TAG = BaseApiClient.class.getSimpleName();

    public BaseApiClient(Context context) {
        this.context = context;
        LogUtil.logDebug(TAG, "new HPJson");
        jsonParser = new JsonMapper(context);
        LogUtil.logDebug(TAG, "new RESTHPConnection");
        restConnection = new RestConnection(context);
        LogUtil.logDebug(TAG, "new RESTHPConnection Finished");
    }
}
