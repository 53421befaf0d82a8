package com.elvodex.layout.transform;

import android.view.View;

/**
 * Changes the root view for the given drag progress (0 closed, 1 open).
 */
public interface Transformation {

    void transform(float dragProgress, View rootView);
}
