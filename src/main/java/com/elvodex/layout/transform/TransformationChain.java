/*
 * Passes the same progress and root view to each listed transformation in turn, so a later one can
 * overwrite a property set by an earlier one.
 */
package com.elvodex.layout.transform;

import android.view.View;

import java.util.List;

/**
 * Applies each transformation in list order.
 */
public class TransformationChain implements Transformation {

    private List<Transformation> chain;

    public TransformationChain(List<Transformation> chain) {
        this.chain = chain;
    }

    @Override
    public void transform(float dragProgress, View rootView) {
        for (Transformation transformation : chain) {
            transformation.transform(dragProgress, rootView);
        }
    }
}
