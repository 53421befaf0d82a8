// Stand-in for Google Play services ads' AdListener; not the real library. Ads never load, so no
// callback is ever made by the stand-ins.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
