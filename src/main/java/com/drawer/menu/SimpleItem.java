/*
 * Drawer row that inflates item_drawer_option, fills in its title and icon, and colours them
 * according to the checked flag that the adapter sets.
 */
package com.drawer.menu;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.exam.myvids.R;

/**
 * A drawer row with an icon and a title. The checked row shows its icon and title in the selected
 * tints.
 */
public class SimpleItem extends DrawerItem<SimpleItem.ViewHolder> {

    /**
     * Colour ints assigned directly by the caller before binding.
     */
    public int textTint;
    public int selectedIconTint;
    public int selectedTextTint;

    private Drawable icon;
    private String title;

    public SimpleItem(Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        // Passing attachToRoot as false leaves attaching to the RecyclerView, while the parent
        // still supplies layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer_option, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void bindViewHolder(ViewHolder holder) {
        holder.title.setText(title);
        holder.icon.setImageDrawable(icon);
        // Both branches set the colours because holders are recycled: a row bound after a checked
        // one must have the tint and filter reset.
        if (isChecked) {
            holder.title.setTextColor(selectedTextTint);
            holder.icon.setColorFilter(selectedIconTint);
        } else {
            holder.title.setTextColor(textTint);
            holder.icon.clearColorFilter();
        }
    }

    /**
     * Looks up its two views once, when the holder is created.
     */
    static class ViewHolder extends DrawerAdapter.ViewHolder {

        private ImageView icon;
        private TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }
    }
}
