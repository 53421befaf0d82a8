package com.elvodex.layout.listener;

/**
 * Told when a drag or settle of the root view starts, and when it comes to rest.
 */
public interface OnStateChangeListener {

    void onDragStart();

    void onDragEnd(boolean isMenuOpened);
}
