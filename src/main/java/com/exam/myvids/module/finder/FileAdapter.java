/*
 * Backs the finder list with File entries that the chooser dialog assigns straight to the files
 * field before calling notifyDataSetChanged. Each row shows a thumbnail for a video file or a
 * folder icon for anything else. A null entry is drawn as the row for going up a level.
 */
package com.exam.myvids.module.finder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.exam.myvids.R;
import com.example.sdkgeneral.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public final class FileAdapter extends BaseAdapter {

    private Activity activity;

    /**
     * Package-private so the chooser can replace it; while null, the list counts as empty.
     */
    ArrayList<File> files;

    public FileAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public final Object getItem(int position) {
        return files == null ? null : files.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row has id 0; the chooser's click handler works from the position instead.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and reused, with their ViewHolder kept in the view tag so
        // findViewById runs only on inflation.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.finder_item, parent, false);

            holder.imageView = convertView.findViewById(R.id.image_view);
            holder.textView = convertView.findViewById(R.id.text_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        File file = files.get(position);
        if (file != null) {
            if (FileUtil.isVideoFile(file)) {
                Glide.with(activity).load(file.getAbsolutePath()).centerCrop().placeholder(R.drawable.notification).crossFade().into(holder.imageView);
            } else {
                holder.imageView.setImageResource(R.drawable.ic_folder);
            }
            holder.textView.setText(file.getName());
        } else {
            // Null marks the parent-directory row that the chooser places at index 0.
            holder.imageView.setImageResource(R.drawable.ic_folder_up);
            holder.textView.setText(".......");
        }

        return convertView;
    }

    static final class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}
