package com.elvodex.layout.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.elvodex.layout.SwipeLayout;

/**
 * Lies between the menu and the root view and swallows touches while the menu is closed, so the
 * hidden menu cannot be clicked through the gaps around the root.
 */
public class HiddenMenuClickConsumer extends View {

    private SwipeLayout menuHost;

    public HiddenMenuClickConsumer(Context context) {
        super(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return menuHost.isMenuClosed();
    }

    public void setMenuHost(SwipeLayout layout) {
        this.menuHost = layout;
    }
}
