// Stand-in for Google Play services ads' MobileAds; not the real library.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        // No ad service to start in the stand-in.
    }
}
