package com.example.sdkgeneral.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpaceItemDecoration  extends RecyclerView.ItemDecoration{
    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    // Item offsets: space on every side, on top only for the first item
    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;

        // Every item already adds space below. Giving only the first item space above keeps each
        // gap between items at one space, not two.
        if(parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
        }

    }
}
