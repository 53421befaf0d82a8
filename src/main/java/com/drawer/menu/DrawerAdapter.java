/*
 * Feeds a RecyclerView with a mixed list of DrawerItem rows. Each distinct item class becomes one
 * view type, and the first item of that class creates the holders for it; binding is handed back
 * to the item at the bound position. Every holder's click calls setSelected, which moves the
 * single checked mark and reports the position. A holder gets its adapter reference only in
 * onCreateViewHolder, so holders must be created through this adapter.
 */
package com.drawer.menu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the drawer items. A tap on a selectable row checks it (and unchecks the others), then
 * tells the listener the row's position.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {

    /**
     * May stay null; setSelected checks before calling it.
     */
    public OnItemSelectedListener listener;

    /**
     * View types are worked out only in the constructor, so the set of item classes in this list
     * must not change afterwards.
     */
    private List<DrawerItem> items;
    // One view type per item class, in the order the classes first appear.
    private List<Class<? extends DrawerItem>> viewTypes = new ArrayList<>();
    /**
     * Parallel to viewTypes: index i holds the first item whose class is viewTypes.get(i), used
     * only to create holders. For example, items [SimpleItem a, SpaceItem s, SimpleItem b] give
     * viewTypes [SimpleItem, SpaceItem] and factories [a, s].
     */
    private List<DrawerItem> holderFactories = new ArrayList<>();

    public DrawerAdapter(List<DrawerItem> items) {
        this.items = items;
        for (DrawerItem item : items) {
            // Compares exact Class objects, so a subclass gets its own view type.
            if (!viewTypes.contains(item.getClass())) {
                viewTypes.add(item.getClass());
                holderFactories.add(item);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is an index from getItemViewType, so this picks a factory of the same class as
        // the bound item.
        ViewHolder holder = holderFactories.get(viewType).createViewHolder(parent);
        // Lets the holder's click reach setSelected.
        holder.adapter = this;
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Raw call; the holder came from an item of the same class, so its type matches what
        // bindViewHolder expects.
        items.get(position).bindViewHolder(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // In the example above, position 2 (b) gives 0.
        return viewTypes.indexOf(items.get(position).getClass());
    }

    public void setSelected(int position) {
        DrawerItem newChecked = items.get(position);
        // Rows that are not selectable leave the checked row alone and never reach the listener.
        if (!newChecked.isSelectable()) {
            return;
        }
        // At most one item is checked, so the scan stops at the first. Re-tapping the checked row
        // unchecks and rechecks it, and the listener still fires.
        for (int i = 0; i < items.size(); i++) {
            DrawerItem item = items.get(i);
            if (item.isChecked()) {
                item.setChecked(false);
                notifyItemChanged(i);
                break;
            }
        }
        newChecked.setChecked(true);
        notifyItemChanged(position);

        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private DrawerAdapter adapter;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            adapter.setSelected(getAdapterPosition());
        }
    }

    /**
     * Receives the position in the items list.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
