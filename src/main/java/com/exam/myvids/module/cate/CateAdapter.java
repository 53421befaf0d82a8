/*
 * Feeds a list of CateItem entries to an AdapterView, inflating cate_item rows and reusing them
 * through a ViewHolder kept in each row's tag. Each row shows the item's icon resource at once,
 * and Picasso replaces it with the backdrop image when the item has a URL.
 */
package com.exam.myvids.module.cate;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.exam.myvids.R;

import java.util.ArrayList;

public final class CateAdapter extends BaseAdapter {
    /**
     * Assigned from outside the adapter; while it is null the adapter reports no rows and getItem
     * returns null.
     */
    ArrayList<CateItem> items;
    private Activity activity;
    private int size, padding;

    public CateAdapter(Activity activity, int size, int padding) {
        this.activity = activity;
        this.size = size;
        this.padding = padding;
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The row id is the item's mode value, not its position, so two items with the same mode
        // share an id.
        return items == null ? 0 : items.get(position).mode;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = activity.getLayoutInflater().inflate(R.layout.cate_item, parent, false);
            viewHolder.root = convertView;
            viewHolder.icon = convertView.findViewById(R.id.image_view);
            viewHolder.label = convertView.findViewById(R.id.text_view);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Padding is applied on every bind, so new and recycled rows come out the same.
        viewHolder.root.setPadding(padding, padding, padding, padding);

        CateItem item = items.get(position);
        // A null entry leaves the row as it was, which for a recycled row means the previous
        // item's icon and title.
        if (item != null) {
            // A recycled view's pending backdrop load is cancelled so it cannot land on this item.
            Picasso.with(activity).cancelRequest(viewHolder.icon);
            // The local icon shows immediately and stays when there is no backdrop URL or the load
            // does not complete.
            viewHolder.icon.setImageResource(item.iconRes);
            if(!TextUtils.isEmpty(item.backdropUrl)) {
                Picasso.with(activity).load(item.backdropUrl).into(viewHolder.icon, null);
            }
            viewHolder.label.setText(item.title);
        }

        return convertView;
    }

    final static class ViewHolder {
        View root;
        ImageView icon;
        TextView label;
    }
}
