/*
 * Plain holder for one category tile: title, icon, backdrop URL and mode.
 */
package com.exam.myvids.module.cate;

public final class CateItem {
    String title;
    String backdropUrl;
    int iconRes;
    int mode;
}
