package com.elvodex.layout.transform;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Raises the root view as the menu opens, up to 8 dp, so it casts a shadow over the menu.
 */
public class ShadowTransformation implements Transformation {

    private static final float MAX_ELEVATION_DP = 8;

    @Override
    public void transform(float dragProgress, View rootView) {
        float density = rootView.getResources().getDisplayMetrics().density;
        ViewCompat.setElevation(rootView, dragProgress * MAX_ELEVATION_DP * density);
    }
}
