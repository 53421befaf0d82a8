/*
 * Collects grid settings through chained setters that each return the same builder, then show()
 * puts every setting into one Intent for ZGridActivity and starts it; spanCount starts at 2, and
 * the toolbar colour and placeholder start at -1.
 */
package com.mzelzoghbi.zgallery;

// Stand-in for the zgallery library (com.mzelzoghbi.zgallery); not the real library. Only the
// builder members the app calls.

import android.app.Activity;
import android.content.Intent;

import com.mzelzoghbi.zgallery.activities.ZGridActivity;
import com.mzelzoghbi.zgallery.entities.ZColor;

import java.util.ArrayList;

/** Collects the grid settings and opens ZGridActivity with them. */
public class ZGrid {

    private final Activity activity;
    private final ArrayList<String> imagesURLs;
    private String title;
    private int spanCount = 2;
    private int toolbarColor = -1;
    private int imgPlaceHolderResId = -1;
    private ZColor color;

    private ZGrid(Activity activity, ArrayList<String> imagesURLs) {
        this.activity = activity;
        this.imagesURLs = imagesURLs;
    }

    public static ZGrid with(Activity activity, ArrayList<String> imagesURLs) {
        return new ZGrid(activity, imagesURLs);
    }

    public ZGrid setTitle(String title) {
        this.title = title;
        return this;
    }

    public ZGrid setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    public ZGrid setToolbarColorResId(int toolbarColor) {
        this.toolbarColor = toolbarColor;
        return this;
    }

    public ZGrid setGridImgPlaceHolder(int imgPlaceHolderResId) {
        this.imgPlaceHolderResId = imgPlaceHolderResId;
        return this;
    }

    public ZGrid setToolbarTitleColor(ZColor color) {
        this.color = color;
        return this;
    }

    public void show() {
        Intent intent = new Intent(activity, ZGridActivity.class);
        intent.putExtra(ZGridActivity.EXTRA_IMAGES, imagesURLs);
        intent.putExtra(ZGridActivity.EXTRA_COUNT, spanCount);
        intent.putExtra(ZGridActivity.EXTRA_TITLE, title);
        intent.putExtra(ZGridActivity.EXTRA_TOOLBAR_COLOR, toolbarColor);
        intent.putExtra(ZGridActivity.EXTRA_PLACEHOLDER, imgPlaceHolderResId);
        intent.putExtra(ZGridActivity.EXTRA_TITLE_COLOR, color);
        activity.startActivity(intent);
    }
}
