// Stand-in for Fabric; not the real library. No report is ever sent: with() only keeps the kits.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private static volatile Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            synchronized (Fabric.class) {
                if (singleton == null) {
                    singleton = new Fabric(kits);
                }
            }
        }
        return singleton;
    }
}
