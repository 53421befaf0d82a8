/*
 * Stands in for DrawerLayout so toggle code can drive a SwipeLayout. Commands and queries go to
 * the adaptee, and every gravity argument is ignored. setAdaptee must be called before any of
 * them.
 */
package com.elvodex.layout.helper;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;

import com.elvodex.layout.SwipeLayout;

/**
 * Lets ActionBarDrawerToggle, which only knows DrawerLayout, open and close a SwipeLayout. It is
 * never shown; the toggle only calls the methods below.
 */
public class ActionBarToggleAdapter extends DrawerLayout {

    private SwipeLayout adaptee;

    public ActionBarToggleAdapter(Context context) {
        super(context);
    }

    public void setAdaptee(SwipeLayout adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void openDrawer(int gravity) {
        // Always animated; isMenuClosed changes at once, before the slide ends.
        adaptee.openMenu(true);
    }

    @Override
    public void closeDrawer(int gravity) {
        adaptee.closeMenu(true);
    }

    @Override
    public boolean isDrawerVisible(int drawerGravity) {
        return !adaptee.isMenuClosed();
    }

    @Override
    public boolean isDrawerOpen(int drawerGravity) {
        // Visible and open give the same answer, as the adaptee only knows open or closed.
        return !adaptee.isMenuClosed();
    }

    @Override
    public int getDrawerLockMode(int edgeGravity) {
        if (adaptee.isMenuLocked()) {
            // A locked menu reports the lock matching its current state.
            return adaptee.isMenuClosed() ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_LOCKED_OPEN;
        }
        return LOCK_MODE_UNLOCKED;
    }
}
