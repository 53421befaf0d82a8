/*
 * Binds one download row from a VideoItem in setData: thumbnail, title, status label, a
 * status-coloured size container, size with progress, a new-item badge, a progress bar, a
 * pause/resume toggle and a source icon. When the size is unknown it fills it in, from the
 * finished file on disk or from a content-length lookup on a worker thread, and writes it to the
 * item's database row as well. While attached to a window the view listens for item-update
 * broadcasts and rebinds itself when an update carries its own row id, so a running download's
 * progress shows without reloading the list. setData can run many times on one view as the list
 * recycles rows.
 */
package com.exam.myvids.module.mydownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.exam.myvids.R;
import com.exam.myvids.download.DMService;
import com.exam.myvids.general.Constants;
import com.exam.myvids.general.Constants.DownloadStatus;
import com.exam.myvids.general.Constants.VersionTag;
import com.exam.myvids.general.Constants.VideoSource;
import com.exam.myvids.helper.DownloadStatusHelper;
import com.exam.myvids.video.VideoDao;
import com.exam.myvids.video.VideoDaoFactory;
import com.exam.myvids.video.VideoItem;
import com.example.sdkgeneral.util.ContentLengthRunnable;
import com.example.sdkgeneral.util.ContentLengthUtil.ContentLengthListener;
import com.example.sdkgeneral.util.DisplayUtil;
import com.example.sdkgeneral.util.FileSizeFormatter;
import com.example.sdkgeneral.util.FileUtil;
import com.example.sdkgeneral.util.LogUtil;
import com.example.sdkgeneral.util.NetworkUtil;

/**
 * Basic ui for The list item view.
 *
 */

public class MyDownloadUI extends LinearLayout {

    private ImageButton pauseButton;
    private ImageView sourceView;
    private ImageView thumbnailView;
    private ProgressBar progressBar;
    private TextView statusView;
    private TextView fileNameView;
    private TextView unseenView;
    private View sizeContainer;
    /**
     * The item currently bound; the receiver and the pause button both read it, so it changes on
     * each setData.
     */
    VideoItem vid;
    /**
     * Written by setData and by the content-length callback, which may arrive after the row has
     * been rebound.
     */
    TextView sizeView;

    public MyDownloadUI(Context context) {
        super(context);
        initViews();
    }

    public MyDownloadUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MyDownloadUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflates the row layout into this LinearLayout itself, so the views looked up below are
        // its children.
        inflate(getContext(), R.layout.my_download_item_ui, this);
        thumbnailView = findViewById(R.id.image_view_thumbnail);
        fileNameView = findViewById(R.id.text_view_file_name);
        statusView = findViewById(R.id.text_view_status);
        sizeView = findViewById(R.id.text_view_size);
        sizeContainer = findViewById(R.id.status_size_container);
        unseenView = findViewById(R.id.text_view_unseen);
        sourceView = findViewById(R.id.image_view_source);
        progressBar = findViewById(R.id.progress_bar);
        pauseButton = findViewById(R.id.image_button_pause);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attached row registers its own receiver, so one broadcast reaches every row on
        // screen; each row filters by rowId.
        IntentFilter filter = new IntentFilter("com.exam.myvids.ACTION_UPDATE_MY_DOWNLOAD_ITEM");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    /**
     * Percentage of bytes done, e.g. 25 of 200 gives 12; 0 while the size is still unknown (0).
     */
    private int getProgress() {
        return vid.size == 0 ? 0 : (int) ((float) vid.downloadSize / (float) vid.size * 100);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters the receiver added in onAttachedToWindow so a detached row stops reacting to
        // updates until it is attached again.
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    public void setData(VideoItem vid) {
        this.vid = vid;
        if (this.vid != null) {
            // Set thumbnail
            String url = this.vid.bitmapUrl;
            // A thumbnail URL is used only while the network is available; otherwise a finished
            // file on disk supplies the image, and failing both the cloud placeholder shows.
            if (!TextUtils.isEmpty(url) && NetworkUtil.isNetworkAvailable(getContext())) {
                RequestCreator request = Picasso.with(getContext()).load(url);
                // Error image, then center crop
                request.error(R.drawable.ic_cloud_queue_black_48dp);
                request.centerCrop();
                // Resized to 128 x 96 dp, converted to pixels for the screen density, then cropped
                // to fill.
                request.resize((int) DisplayUtil.dpToPx(getContext(), 128f), (int) DisplayUtil.dpToPx(getContext(), 96f))
                        .into(thumbnailView, null);
            } else if (FileUtil.fileExists(this.vid.getFilePath()) && this.vid.downloadStatus == DownloadStatus.DONE.code) {
                // Glide loads the image from the local file path and shows the placeholder until
                // it arrives.
                Glide.with(getContext())
                        .load(this.vid.getFilePath())
                        .centerCrop()
                        .placeholder(R.drawable.ic_cloud_queue_black_48dp)
                        .crossFade()
                        .into(thumbnailView);
            } else {
                thumbnailView.setImageResource(R.drawable.ic_cloud_queue_black_48dp);
                // CENTER_INSIDE shows the whole placeholder icon without enlarging it.
                thumbnailView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            //Set the title
            fileNameView.setText(this.vid.title);
            statusView.setText(DownloadStatusHelper.getStatusName(getContext(), this.vid.downloadStatus));
            //Set the background of the status/size container
            if (this.vid.downloadStatus == DownloadStatus.ERROR.code) {
                sizeContainer.setBackgroundResource(R.drawable.list_download_item_size_bg_error);
            } else if (this.vid.downloadStatus == DownloadStatus.DONE.code) {
                sizeContainer.setBackgroundResource(R.drawable.list_download_item_size_bg_done);
            } else if (this.vid.downloadStatus == DownloadStatus.CANCELLED.code) {
                sizeContainer.setBackgroundResource(R.drawable.list_download_item_size_bg_cancelled);
            } else if (this.vid.downloadStatus == DownloadStatus.PAUSED.code) {
                sizeContainer.setBackgroundResource(R.drawable.list_download_item_size_bg_paused);
            } else if (this.vid.downloadStatus == DownloadStatus.WAITING.code) {
                sizeContainer.setBackgroundResource(R.drawable.list_download_item_size_bg_waiting);
            } else {
                // Any other status code, such as downloading, gets the getting background.
                sizeContainer.setBackgroundResource(R.drawable.list_download_item_size_bg_getting);
            }
            //Set the size & get the file size if it is unknown
            if (this.vid.size == 0) {
                if (this.vid.downloadStatus == DownloadStatus.DONE.code) {
                    //The file is done but its size has not been written in database yet, so update the entity.
                    long fileSize = FileUtil.getFileSize(this.vid.getFilePath());
                    this.vid.size = fileSize;
                    VideoDao helper = (VideoDao) VideoDaoFactory.newVideoDao();
                    helper.updateSize(this.vid.rowId, fileSize);
                } else { //download, not done, wait, pause, cancelled, error
                    // Shown until the content-length callback or a later update replaces it.
                    sizeView.setText(getContext().getResources().getString(R.string.getting_size_notify));
                    //Get the content length from the url.
                    final VideoItem item = this.vid;
                    ContentLengthListener listener = new ContentLengthListener() {
                        @Override
                        public void onContentLength(long contentLength) {
                            // ContentLengthRunnable delivers this on the main thread, so it may
                            // write the view. The size belongs to the item looked up, and the view
                            // shows it only while the row is still bound to that item.
                            item.size = contentLength;
                            VideoDao helper = (VideoDao) VideoDaoFactory.newVideoDao();
                            helper.updateSize(item.rowId, contentLength);
                            if (MyDownloadUI.this.vid == item) {
                                sizeView.setText(FileSizeFormatter.formatFileSize(item.size));
                            }
                        }
                    };
                    // The lookup runs on its own thread and reports back through the listener
                    // above.
                    new Thread(new ContentLengthRunnable(this.vid.url, listener)).start();
                }
            }
            // A known size, or a finished file's, replaces the text; an unknown one keeps the
            // "getting size" text set above.
            if (this.vid.size != 0 || this.vid.downloadStatus == DownloadStatus.DONE.code) {
                sizeView.setText(FileSizeFormatter.formatFileSize(this.vid.size));
            }
            if (this.vid.downloadStatus == Constants.DownloadStatus.DOWNLOADING.code
                    || this.vid.downloadStatus == Constants.DownloadStatus.PAUSED.code) {
                // While the size is still unknown the text reads as the getting-size message
                // followed by " | 0%".
                sizeView.append(" | " + getProgress() + "%");
            }
            //Set the new mark.
            if (this.vid.unseen == VersionTag.NEW.code && this.vid.downloadStatus == DownloadStatus.DONE.code) {
                // The NEW badge appears only on finished items.
                unseenView.setVisibility(VISIBLE);
            } else {
                unseenView.setVisibility(GONE);
            }
            //Set the progress bar
            if (this.vid.downloadStatus == DownloadStatus.DOWNLOADING.code)
                ;
            else if (this.vid.downloadStatus == DownloadStatus.PAUSED.code)
                ;
            else if (this.vid.downloadStatus == DownloadStatus.WAITING.code)
                ;
            else { //done, cancelled, error
                //Reset Progress bar, because the progress bar will be reused
                progressBar.setIndeterminate(false);
                // Max and progress 0 clear a bar left by an earlier item bound to this recycled
                // view; downloading, paused and waiting items get their bar in the next block
                // instead.
                progressBar.setMax(0);
                progressBar.setProgress(0);
            }
            if (this.vid.downloadStatus == DownloadStatus.DOWNLOADING.code
                    || this.vid.downloadStatus == DownloadStatus.PAUSED.code
                    || this.vid.downloadStatus == DownloadStatus.WAITING.code) {
                // With no bytes yet, as for a waiting item, the bar is indeterminate; otherwise it
                // runs 0 to 100 at getProgress, e.g. 50 of 200 bytes shows 25.
                if (this.vid.downloadSize <= 0) { //Indeterminate progress bar
                    progressBar.setIndeterminate(true);
                } else { //Start downloading.
                    progressBar.setIndeterminate(false);
                    progressBar.setMax(100);
                    progressBar.setProgress(getProgress());
                }
            }
            //Set the pause button
            if (this.vid.downloadStatus == DownloadStatus.DOWNLOADING.code
                    || this.vid.downloadStatus == DownloadStatus.PAUSED.code) {
                // Selected means paused, so the button state mirrors the status and the click
                // handler reads it back.
                if (this.vid.downloadStatus == DownloadStatus.DOWNLOADING.code) {
                    pauseButton.setSelected(false);
                } else {
                    pauseButton.setSelected(true);
                }
                pauseButton.setVisibility(VISIBLE);
            } else {
                pauseButton.setVisibility(GONE);
            }
            // Set again on each bind; the handler reads the vid field at click time, so it acts on
            // whichever item is bound then.
            pauseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Not selected means running: the first click marks it paused at once and asks
                    // DMService to pause, and the next click clears the mark and resumes.
                    if (!v.isSelected()) {
                        v.setSelected(true);
                        DMService.pauseDownload(getContext(), vid);
                    } else {
                        v.setSelected(false);
                        DMService.resumeDownload(getContext(), vid);

                    }
                }
            });
            //Set the source view
            sourceView.setImageResource(this.vid.source == VideoSource.DOWNLOAD.code
                            ? R.drawable.ic_cloud_download_black_24dp
                            : R.drawable.ic_folder_black_24dp
            );
        }
    }

    /**
     * Receives item updates and refreshes this view when it shows the same item.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            VideoItem vid = bundle.getParcelable("key_vid_module");
            try {
                // Every attached row receives each update; only the row bound to the same rowId
                // rebinds with the broadcast item, and a row with no item yet throws here, which
                // the catch swallows.
                if (MyDownloadUI.this.vid.rowId == vid.rowId) {
                    setData(vid);
                    LogUtil.logDebug("download ui", vid.rowId + " " + DownloadStatusHelper.getStatusName(getContext(), vid.downloadStatus));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
