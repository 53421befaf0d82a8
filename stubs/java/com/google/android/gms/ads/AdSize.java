// Stand-in for Google Play services ads' AdSize; not the real library.
package com.google.android.gms.ads;

public final class AdSize {

    // Full screen width, height chosen by the screen (the real SDK's -1 and -2 markers).
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
