/*
 * Collects settings for a SwipeLayout and applies them in one build call. The constructor fills
 * the defaults: LEFT gravity, empty transformation and listener lists, and a maximum drag distance
 * of 180 dp converted to pixels with the activity's display density. build creates the layout,
 * sets its id from R2, installs a transformation chain, then applies the distance, gravity and
 * content view, and registers the collected listeners.
 */
package com.elvodex.layout;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.elvodex.layout.listener.OnDragListener;
import com.elvodex.layout.listener.OnStateChangeListener;
import com.elvodex.layout.transform.EdgeTransformation;
import com.elvodex.layout.transform.ShadowTransformation;
import com.elvodex.layout.transform.Transformation;
import com.elvodex.layout.transform.TransformationChain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builder component for creating instances of {@link com.elvodex.layout.SwipeLayout}.
 *
 */
public final class SwipeLayoutBuilder {

    public boolean menuOpened;

    public boolean menuLocked;

    public int menuLayoutRes;

    public ViewGroup decorView;

    public Activity activity;

    public View menuView;

    public Bundle savedState;

    public Toolbar toolbar;

    /**
     * Stored in pixels, not dp.
     */
    private int maxDragDistance;

    private List<Transformation> transformations;

    private List<OnDragListener> dragListeners;

    private List<OnStateChangeListener> stateListeners;

    private DragGravity gravity;

    /**
     * Instantiates a new Swipe builder.
     *
     */
    public SwipeLayoutBuilder(Activity activity) {
        this.activity = activity;
        transformations = new ArrayList<>();
        dragListeners = new ArrayList<>();
        stateListeners = new ArrayList<>();

        gravity = DragGravity.LEFT;
        // Must come after the activity is assigned, because dpToPx reads its resources; a null
        // activity throws here.
        maxDragDistance = dpToPx(180);
    }

    private int dpToPx(int dps) {
        // Rounds density times dp, for example density 2.0 and 180 dp give 360 px, and density 1.5
        // gives 270 px.
        return Math.round(activity.getResources().getDisplayMetrics().density * dps);
    }

    /**
     * Build the SwipeLayout.
     *
     * @return the swipe layout
     */
    public SwipeLayout build(View contentView) {
        SwipeLayout swipeLayout = new SwipeLayout(activity);
        swipeLayout.setId(R2.id.srn_root_layout);
        // The default shadow-plus-edge chain is used only when no transformation was collected;
        // with density 2.0 the edge width is 16 px.
        final TransformationChain chain = transformations.isEmpty() ?
                new TransformationChain(Arrays.<Transformation>asList(
                        new ShadowTransformation(), new EdgeTransformation(dpToPx(8))))
                : new TransformationChain(transformations);
        swipeLayout.setRootTransformation(chain);
        swipeLayout.setMaxDragDistance(maxDragDistance);
        swipeLayout.setGravity(gravity);
        swipeLayout.setRootView(contentView);
        // Listeners are registered in the order they were collected.
        for (OnDragListener dragListener : dragListeners) {
            swipeLayout.addDragListener(dragListener);
        }
        for (OnStateChangeListener stateListener : stateListeners) {
            swipeLayout.addStateListener(stateListener);
        }
        return swipeLayout;
    }
}
