package com.elvodex.layout.helper;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.elvodex.layout.listener.OnDragListener;
import com.elvodex.layout.listener.OnStateChangeListener;

/**
 * Passes the SwipeLayout's drag and state changes on to a DrawerLayout listener (the toolbar
 * toggle), with the menu view standing for the drawer.
 */
public class DrawerListenerAdapter implements OnDragListener, OnStateChangeListener {

    private final DrawerLayout.DrawerListener adaptee;
    private final View drawer;

    public DrawerListenerAdapter(DrawerLayout.DrawerListener adaptee, View drawer) {
        this.adaptee = adaptee;
        this.drawer = drawer;
    }

    @Override
    public void onDrag(float progress) {
        adaptee.onDrawerSlide(drawer, progress);
    }

    @Override
    public void onDragStart() {
        adaptee.onDrawerStateChanged(DrawerLayout.STATE_DRAGGING);
    }

    @Override
    public void onDragEnd(boolean isMenuOpened) {
        if (isMenuOpened) {
            adaptee.onDrawerOpened(drawer);
        } else {
            adaptee.onDrawerClosed(drawer);
        }
        adaptee.onDrawerStateChanged(DrawerLayout.STATE_IDLE);
    }
}
