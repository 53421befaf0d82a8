package com.elvodex.layout.listener;

/**
 * Told of every move of the root view; progress runs from 0 (menu closed) to 1 (menu open).
 */
public interface OnDragListener {

    void onDrag(float progress);
}
