/*
 * Receives Firebase instance ID token refreshes, fetches the new token and only writes it to the
 * debug log through LogUtil; it is not stored or sent anywhere in this code.
 */
package com.exam.myvids.firebase.msg;

import com.example.sdkgeneral.util.LogUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public final void onTokenRefresh() {
        super.onTokenRefresh();
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        LogUtil.logDebug(TAG, "sendRegistrationToServer: " + refreshedToken);
    }
}
