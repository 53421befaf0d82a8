/*
 * Blank, full-width row whose height comes from drawer_space_height. It has nothing to bind and is
 * not selectable, so tapping it does nothing.
 */
package com.drawer.menu;

import android.view.View;
import android.view.ViewGroup;

import com.exam.myvids.R;

/**
 * An empty gap between drawer rows; it cannot be selected.
 */
public class SpaceItem extends DrawerItem<SpaceItem.ViewHolder> {

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        View view = new View(parent.getContext());
        // The dimension is resolved to pixels from the parent's resources.
        int height = parent.getResources().getDimensionPixelSize(R.dimen.drawer_space_height);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return new ViewHolder(view);
    }

    /**
     * The view carries no data, so there is nothing to update.
     */
    @Override
    public void bindViewHolder(ViewHolder holder) {
    }

    @Override
    public boolean isSelectable() {
        // Makes DrawerAdapter.setSelected return early for this row.
        return false;
    }

    static class ViewHolder extends DrawerAdapter.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
