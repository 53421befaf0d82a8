/*
 * Binds video entries to grid cells showing a thumbnail, the title, and a time formatted relative
 * to today, and passes cell taps on as positions to a click listener. The activity assigns or
 * appends to the videos list directly and then calls notifyDataSetChanged. A null list counts as
 * empty.
 */
package com.exam.myvids.module.fetchvideolist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.exam.myvids.R;
import com.exam.myvids.rest.object.RESTVideoInfoRes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private Context context;
    /**
     * Assigned and extended directly by the activity; null means no rows.
     */
    ArrayList<RESTVideoInfoRes> videos;
    /**
     * Set by the activity; while it is null, taps on cells do nothing.
     */
    OnVideoClickListener itemClickListener;

    public VideoListAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.grid_video_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        VideoViewHolder viewHolder = (VideoViewHolder) holder;
        // Only called for positions below getItemCount(), which is 0 while videos is null.
        RESTVideoInfoRes video = videos.get(position);
        if (video != null)
        {
            // Picasso loads the thumbnail asynchronously into this cell's ImageView.
            if (!TextUtils.isEmpty(video.getPicture()))
            {
                Picasso
                    .with(context)
                    .load(video.getPicture())
                    .into(viewHolder.thumbnailView, null);
            } else
            {
                // A recycled cell drops the previous video's thumbnail and any load still pending.
                Picasso.with(context).cancelRequest(viewHolder.thumbnailView);
                viewHolder.thumbnailView.setImageDrawable(null);
            }

            viewHolder.titleView.setText(video.getTitle());

            // The formats are built on each bind. The parse pattern's Z expects a numeric offset
            // such as +0000. If parsing fails, timeStr stays null and the time text is cleared.
            SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy hh:mm aa");
            String timeStr = null;
            try
            {
                // Uses the creation time, and falls back to the update time only when the creation
                // time is null.
                Date parseDate = parseFormat.parse(video.getCreated_time() == null ? video.getUpdated_time() : video.getCreated_time());
                // Videos from before today show the full date, today's only the time.
                Calendar today = Calendar.getInstance();
                // Midnight at the start of the current day, in the device's default time zone.
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                if (parseDate.before(today.getTime()))
                {
                    timeStr = dateFormat.format(parseDate);
                } else
                {
                    timeStr = timeFormat.format(parseDate);
                }
            } catch (ParseException e)
            {
                e.printStackTrace();
            }

            viewHolder.timeView.setText(timeStr);
        }
    }

    @Override
    public int getItemCount()
    {
        return null == videos ? 0 : videos.size();
    }

    public interface OnVideoClickListener
    {
        void onItemClick(int position);
    }

    /**
     * The whole cell is clickable and reports its current adapter position.
     */
    final class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView thumbnailView;
        TextView titleView;
        TextView timeView;

        public VideoViewHolder(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);
            thumbnailView = itemView.findViewById(R.id.image_view_thumbnail);
            titleView = itemView.findViewById(R.id.text_view_title);
            timeView = itemView.findViewById(R.id.text_view_time);
        }

        @Override
        public void onClick(View view)
        {
            if (itemClickListener != null)
            {
                switch (view.getId())
                {
                    default:
                        // getAdapterPosition can be NO_POSITION while the layout is pending; the
                        // activity's onItemClick catches the resulting lookup failure.
                        itemClickListener.onItemClick(getAdapterPosition());
                }
            }
        }
    }
}
