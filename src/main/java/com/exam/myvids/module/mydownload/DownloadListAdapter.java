/*
 * Backs the download list with a mixed list in which String entries are day headers and VideoItem
 * entries are downloads, alongside a parallel id list. One row layout serves both kinds by
 * toggling a header section and a content section. A local broadcast receiver, registered in the
 * constructor, swaps an updated item into the list by row id so the next binding of that position
 * shows its new state. The rows on screen refresh themselves through MyDownloadUI's own receiver
 * for the same action.
 */
package com.exam.myvids.module.mydownload;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.exam.myvids.R;
import com.exam.myvids.video.VideoItem;

import java.util.ArrayList;

/**
 * The adapter for the ListView in the Download Manager.
 *
 */

public class DownloadListAdapter extends BaseAdapter {

    public static final String TAG = DownloadListAdapter.class.getSimpleName();

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Raw list of Strings and VideoItems; position i here must match position i in ids.
     */
    private ArrayList items;
    /**
     * Same length as items, with -1 at header positions; the receiver finds positions in it, so
     * both lists must be replaced together through setItems.
     */
    private ArrayList<Long> ids;

    public DownloadListAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);

        // Registered for the adapter's lifetime on the same update action each MyDownloadUI row
        // listens to.
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(receiver, new IntentFilter("com.exam.myvids.ACTION_UPDATE_MY_DOWNLOAD_ITEM"));
    }

    public void setItems(ArrayList items, ArrayList<Long> ids) {
        this.items = items;
        this.ids = ids;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Headers all report -1, so only video rows have distinct ids.
        return items != null && (items.get(position) instanceof VideoItem)
                ? ((VideoItem) items.get(position)).rowId
                : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A recycled row keeps its ViewHolder in the tag, which skips the view lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.my_download_item, parent, false);
            holder.headerView = convertView.findViewById(R.id.header);
            holder.contentView = convertView.findViewById(R.id.content);
            holder.titleView = convertView.findViewById(R.id.text_view_header);
            holder.itemView = convertView.findViewById(R.id.my_download_item_ui);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Null entries or entries of other types leave the recycled row showing what it was bound
        // to before.
        Object object = items.get(position);
        if (object != null) {
            if (object instanceof VideoItem) {
                holder.headerView.setVisibility(View.GONE);
                holder.contentView.setVisibility(View.VISIBLE);
                holder.itemView.setData((VideoItem) object);
            } else if (object instanceof String) {
                holder.headerView.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.GONE);
                holder.titleView.setText((String) object);
            }
        }
        return convertView;
    }

    /**
     * Receives item updates and replaces the matching item in the list.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            VideoItem vid = bundle.getParcelable("key_vid_module");
            if (vid != null) {
                try {
                    // indexOf boxes rowId and matches by equals, e.g. rowId 42 at index 3 replaces
                    // items[3]; headers hold -1 and match no real row, and a null ids list throws
                    // inside the try, so the update is skipped.
                    int index = ids.indexOf(vid.rowId);
                    if (index >= 0) {
                        // The list is not notified; the new item is used the next time that
                        // position is bound.
                        items.set(index, vid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };

    final static class ViewHolder {
        View headerView;
        View contentView;
        TextView titleView;
        /**
         * Custom row view that draws a VideoItem's details.
         */
        MyDownloadUI itemView;
    }

}
