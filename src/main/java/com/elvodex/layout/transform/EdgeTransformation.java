package com.elvodex.layout.transform;

import android.view.View;

/**
 * Shrinks the root view as the menu opens, so its top and bottom edges each move in by the given
 * number of pixels when fully open.
 */
public class EdgeTransformation implements Transformation {

    private int edge;

    public EdgeTransformation(int edge) {
        this.edge = edge;
    }

    @Override
    public void transform(float dragProgress, View rootView) {
        int height = rootView.getHeight();
        float scale = height == 0 ? 1f : 1f - dragProgress * 2 * edge / height;
        rootView.setScaleX(scale);
        rootView.setScaleY(scale);
    }
}
