/*
 * Watches a list driven by a LinearLayoutManager and calls onLoadMore when the first visible
 * position comes within 5 items of where the last screenful begins. The loading flag blocks
 * further calls until the item count grows past the count last recorded, so each growth allows at
 * most one onLoadMore.
 */
package com.example.sdkgeneral.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;

    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 5;
    private int currentPage = 1;

    private LinearLayoutManager layoutManager;

    public static String TAG = EndlessScrollListener.class.getSimpleName();

    public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
        this.layoutManager = linearLayoutManager;
    }

    // Scroll callback of the list
    @Override
    public final void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);

        visibleItemCount = view.getChildCount();
        totalItemCount = layoutManager.getItemCount();

        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // Example: at the start loading is true and previousTotal is 0; a first scroll with 20
        // items clears loading and records 20.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        // Example: 20 items, 6 visible, first visible 9: 14 <= 14, so more are requested; with
        // first visible 8 it is 14 <= 13, so nothing happens.
        if (!loading && (totalItemCount - visibleItemCount) <=
                (firstVisibleItem + visibleThreshold)) {
            //load more items
            currentPage ++;

            onLoadMore();

            // Set after the callback, so this listener stays blocked until the item count next
            // exceeds previousTotal.
            loading = true;
        }
    }

    public abstract void onLoadMore();

}
