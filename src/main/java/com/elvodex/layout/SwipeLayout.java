/*
 * Lays every child out full size at the origin except the root view, which is shifted sideways by
 * the gravity strategy's offset for dragProgress. Touches go to a ViewDragHelper. Its callback
 * turns each root position into progress, applies the transformation, tells drag listeners, and
 * tells state listeners when motion starts and when it comes back to idle. openMenu and closeMenu
 * either slide through the same helper or jump and relayout. setGravity, setRootView,
 * setRootTransformation and setMaxDragDistance must be called before layout or touches, since
 * onLayout and the callback use them directly.
 */
package com.elvodex.layout;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.elvodex.layout.listener.OnStateChangeListener;
import com.elvodex.layout.transform.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the menu and, above it, the root view, which slides sideways over the menu. The root is
 * dragged with a ViewDragHelper set up through the DragGravity, and every move goes through the
 * root transformation and to the drag listeners.
 */
public class SwipeLayout extends FrameLayout implements SwipeMarker {

    /**
     * Bundle keys for the open flag and the superclass state.
     */
    private static final String EXTRA_IS_OPENED = "extra_is_opened";
    private static final String EXTRA_SUPER = "extra_super";

    /**
     * In pixels per second; a release slower than this settles by position, a faster one by
     * velocity.
     */
    private final float flingMinVelocity;

    private boolean isMenuLocked;
    /**
     * Starts closed. changeMenuVisibility sets it to the target at once, even before an animation
     * ends, and the callback sets it from the final progress once a drag or settle stops.
     */
    private boolean isMenuHidden = true;

    private Transformation rootTransformation;
    private View rootView;

    /**
     * Ranges from 0 (closed) to 1 (open). onLayout places the root from it, so a relayout keeps
     * the current position.
     */
    private float dragProgress;
    /**
     * How far in pixels the root travels at full progress; also the horizontal drag range reported
     * to the helper.
     */
    private int maxDragDistance;
    /**
     * Last state reported by the helper, kept to spot transitions into and out of idle.
     */
    private int dragState = ViewDragHelper.STATE_IDLE;

    private ViewDragHelper dragHelper;
    private DragGravity.GravityStrategy positionHelper;

    // Written in full: inside a View, the bare name OnDragListener is View.OnDragListener.
    private List<com.elvodex.layout.listener.OnDragListener> dragListeners = new ArrayList<>();
    private List<OnStateChangeListener> stateListeners = new ArrayList<>();

    public SwipeLayout(Activity activity) {
        super(activity);
        // The callback is an inner class, so it reads and writes this layout's fields.
        dragHelper = ViewDragHelper.create(this, new ViewDragCallback());
        flingMinVelocity = ViewConfiguration.get(activity).getScaledMinimumFlingVelocity();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked, touches are neither intercepted nor handled, so the children receive them
        // all.
        if (isMenuLocked) {
            return false;
        }
        // While the menu is open a tap on the root closes it instead of reaching the content.
        return dragHelper.shouldInterceptTouchEvent(ev) || (!isMenuHidden && isTouchingRoot(ev));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isMenuLocked) {
            return false;
        }
        dragHelper.processTouchEvent(ev);
        // An up event with no drag under way (state still idle) on the root of an open menu counts
        // as a tap and closes the menu with animation.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && dragState == ViewDragHelper.STATE_IDLE
                && !isMenuHidden && isTouchingRoot(ev)) {
            closeMenu(true);
        }
        // Claims the whole gesture so the helper sees the rest of its events.
        return true;
    }

    private boolean isTouchingRoot(MotionEvent ev) {
        return dragHelper.isViewUnder(rootView, (int) ev.getX(), (int) ev.getY());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == rootView) {
                // The root keeps the full width and only its left edge moves; the other children,
                // such as the menu, fill the layout.
                int rootLeft = positionHelper.dragOffset(dragProgress, maxDragDistance);
                child.layout(rootLeft, 0, rootLeft + width, height);
            } else {
                child.layout(0, 0, width, height);
            }
        }
        if (rootView != null) {
            // Applied after layout so transformations that read the root's size, and state
            // restored without animation, take effect.
            rootTransformation.transform(dragProgress, rootView);
        }
    }

    @Override
    public void computeScroll() {
        // Advances a slide or settle one frame; each step passes through onViewPositionChanged,
        // which updates progress.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void openMenu(boolean animated) {
        changeMenuVisibility(animated, 1f);
    }

    public void closeMenu(boolean animated) {
        changeMenuVisibility(animated, 0f);
    }

    private void changeMenuVisibility(boolean animated, float newProgress) {
        isMenuHidden = newProgress == 0f;
        // The slide needs a laid-out root; before layout the state jumps and the next layout
        // places the root.
        if (animated && rootView != null && ViewCompat.isLaidOut(this)) {
            int left = positionHelper.dragOffset(newProgress, maxDragDistance);
            // Returns false when the root is already at the target, so no frame is scheduled.
            if (dragHelper.smoothSlideViewTo(rootView, left, rootView.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            // The jump tells drag listeners once, with the final value; state listeners are not
            // called on this path.
            dragProgress = newProgress;
            notifyDrag();
            requestLayout();
        }
    }

    private void notifyDrag() {
        for (com.elvodex.layout.listener.OnDragListener listener : dragListeners) {
            listener.onDrag(dragProgress);
        }
    }

    public boolean isMenuClosed() {
        return isMenuHidden;
    }

    public boolean isMenuLocked() {
        return isMenuLocked;
    }

    public void setMenuLocked(boolean locked) {
        isMenuLocked = locked;
    }

    public void setRootTransformation(Transformation transformation) {
        rootTransformation = transformation;
    }

    public void setMaxDragDistance(int maxDragDistance) {
        this.maxDragDistance = maxDragDistance;
    }

    public void setGravity(DragGravity gravity) {
        // The strategy supplies every offset, clamp and fraction used below and configures the
        // helper itself.
        positionHelper = gravity.createStrategy();
        positionHelper.configureDragHelper(dragHelper);
    }

    public void setRootView(View view) {
        rootView = view;
    }

    public void addDragListener(com.elvodex.layout.listener.OnDragListener listener) {
        dragListeners.add(listener);
    }

    public void addStateListener(OnStateChangeListener listener) {
        stateListeners.add(listener);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(EXTRA_SUPER, super.onSaveInstanceState());
        // Only open or closed is saved; a partial drag comes back as fully open or closed.
        state.putBoolean(EXTRA_IS_OPENED, !isMenuHidden);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable savedState) {
        // Expects the Bundle written by onSaveInstanceState.
        Bundle state = (Bundle) savedState;
        super.onRestoreInstanceState(state.getParcelable(EXTRA_SUPER));
        // Restored without animation, so it works before the first layout.
        changeMenuVisibility(false, state.getBoolean(EXTRA_IS_OPENED, false) ? 1f : 0f);
    }

    private class ViewDragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // A closed menu is opened only by a drag from its edge (onEdgeDragStarted).
            return !isMenuLocked && child == rootView && !isMenuHidden;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            if (!isMenuLocked) {
                dragHelper.captureChildView(rootView, pointerId);
            }
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The strategy limits the root's left edge for the given travel.
            return positionHelper.clampOffset(left, maxDragDistance);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper treat the root as horizontally draggable; other
            // children get none.
            return child == rootView ? maxDragDistance : 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Progress is derived from the new left edge, so listeners and the transformation
            // follow every frame.
            dragProgress = positionHelper.getFraction(left, maxDragDistance);
            rootTransformation.transform(dragProgress, rootView);
            notifyDrag();
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A slow release picks the resting left edge from the current progress through
            // closeOffset; a fling picks it from the velocity through openOffset.
            int left = Math.abs(xvel) < flingMinVelocity
                    ? positionHelper.closeOffset(dragProgress, maxDragDistance)
                    : positionHelper.openOffset(xvel, maxDragDistance);
            dragHelper.settleCapturedViewAt(left, rootView.getTop());
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Leaving idle reports onDragStart once per drag or settle. Returning to idle fixes
            // isMenuHidden and reports the result.
            if (dragState == ViewDragHelper.STATE_IDLE && state != ViewDragHelper.STATE_IDLE) {
                for (OnStateChangeListener listener : stateListeners) {
                    listener.onDragStart();
                }
            } else if (dragState != ViewDragHelper.STATE_IDLE && state == ViewDragHelper.STATE_IDLE) {
                // Exact comparison: only a root settled fully at progress 0 counts as closed.
                isMenuHidden = dragProgress == 0f;
                for (OnStateChangeListener listener : stateListeners) {
                    listener.onDragEnd(!isMenuHidden);
                }
            }
            dragState = state;
        }
    }
}
