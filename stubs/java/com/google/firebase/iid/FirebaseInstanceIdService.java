// Stand-in for Firebase's FirebaseInstanceIdService; not the real library. Nothing refreshes the
// token here; a host may call onTokenRefresh on the started service.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
