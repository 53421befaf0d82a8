/*
 * Shows a paged grid of videos for the category named in the launch intent. It fetches one page at
 * a time through a task chosen by that category, and onVideosLoaded or onError reports the result
 * back. Three fields carry the paging state between loadNextPage and onVideosLoaded: isLoading
 * stops overlapping requests, nextCursor holds the position of the next page, and endReached stops
 * loading once a page comes with no cursor. The refresh button resets that state and rebuilds the
 * adapter. Tapping a video checks its URL on a background thread and then offers play or download;
 * pendingVideo and pendingDownload let a download chosen before an interstitial ad open later in
 * onPostResume.
 */
package com.exam.myvids.module.fetchvideolist;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.exam.myvids.R;
import com.exam.myvids.video.VideoItem;
import com.exam.myvids.general.BuildFlags;
import com.exam.myvids.general.Constants;
import com.exam.myvids.helper.AdManager;
import com.exam.myvids.helper.AppPrefs;
import com.exam.myvids.module.fetchvideolist.timeline.TimelineVideoTask;
import com.exam.myvids.module.fetchvideolist.uploadfeed.UploadedVideoFeedTask;
import com.exam.myvids.module.fetchvideolist.uploadlist.UploadedVideoListTask;
import com.exam.myvids.module.fetchvideolist.uploadpage.UploadedVideoPageTask;
import com.exam.myvids.module.login.LoginActivity;
import com.exam.myvids.module.preparedownload.PrepareDownloadDialog;
import com.exam.myvids.module.videoplayback.VidPlayback2Activity;
import com.exam.myvids.rest.object.RESTVideoInfoRes;
import com.example.sdkgeneral.connection.ApiConstants;
import com.example.sdkgeneral.connection.HttpResult;
import com.example.sdkgeneral.ui.CommonDialog;
import com.example.sdkgeneral.ui.EndlessScrollListener;
import com.example.sdkgeneral.ui.SpaceItemDecoration;
import com.example.sdkgeneral.util.DialogUtil;
import com.example.sdkgeneral.util.DisplayUtil;
import com.example.sdkgeneral.util.LogUtil;
import com.example.sdkgeneral.util.NetworkUtil;

import java.util.ArrayList;

public class FetchVideoListActivity extends AppCompatActivity implements View.OnClickListener, VideoListAdapter.OnVideoClickListener, FetchVideoListView
{
    public static final String TAG = FetchVideoListActivity.class.getSimpleName();

    /**
     * True from the start of a request until onVideosLoaded or onError clears it. loadNextPage
     * returns early while it is set, so repeated scroll events do not start overlapping requests.
     */
    private boolean isLoading;
    /**
     * The last orientation seen, so onConfigurationChanged recomputes the column count only when
     * the orientation really changes.
     */
    private int orientation;

    private Toolbar toolbar;
    private ImageView backdropView;
    private CollapsingToolbarLayout collapsingToolbar;
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    private FloatingActionButton fab;
    private TextView loadingIndicator;

    private GridLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;

    /**
     * Paging cursor taken from the last response. It is null before the first page and after the
     * last one. onVideosLoaded reads it before overwriting it, to decide between replacing the
     * list and appending to it.
     */
    private String nextCursor;
    private String nextCursorParam;
    /**
     * Set once a response arrives without a cursor. After that loadNextPage does nothing until the
     * refresh button clears the flag.
     */
    private boolean endReached;

    /**
     * Passed only to the PAGE task. onError may switch it once to "2.3", and nothing in this class
     * sets it back.
     */
    private String apiVersion = "2.8";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);

        toolbar = findViewById(R.id.toolbar);
        backdropView = findViewById(R.id.backdrop);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        recyclerView = findViewById(R.id.recycler_view);
        fab = findViewById(R.id.fab_refresh);
        loadingIndicator = findViewById(R.id.loading_indicator);

        // Stored so onConfigurationChanged can tell a real orientation change from other
        // configuration changes.
        orientation = getResources().getConfiguration().orientation;

        setSupportActionBar(toolbar);
        // Set up the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();

        int spacePx = (int) getResources().getDimension(R.dimen.fetch_video_list_space);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacePx));
        recyclerView.setHasFixedSize(true);
        // The first column count comes from DisplayUtil with a fixed width argument.
        // onConfigurationChanged later derives it from the item-width dimension instead.
        layoutManager = new GridLayoutManager(FetchVideoListActivity.this, DisplayUtil.getSpanCount(FetchVideoListActivity.this, 165));
        recyclerView.setLayoutManager(layoutManager);
        // Must run after the layout manager is set, because the scroll listener built in
        // initAdapter is bound to that layout manager.
        initAdapter();

        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.collapse_appbar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.expanded_appbar);

        Intent intent = getIntent();
        if (intent != null)
        {
            String title = intent.getStringExtra("fetchVideoListTitle");
            collapsingToolbar.setTitle(title);

            // A missing or empty backdrop URL falls back to the bundled default image.
            if (TextUtils.isEmpty(intent.getStringExtra("fetchVideoListBackDropUrl")))
            {
                backdropView.setImageResource(R.drawable.backdrop_default);
            } else
            {
                Picasso.with(this).load(intent.getStringExtra("fetchVideoListBackDropUrl")).into(backdropView, null);
            }
        }
        fab.setOnClickListener(this);
        loadingIndicator.setVisibility(View.GONE);
        // Requests the first page; nextCursor is still null at this point.
        loadNextPage();
    }

    /**
     * Builds a fresh scroll listener in place of the old one and an empty adapter. The refresh
     * button calls this again to drop the loaded list.
     */
    private void initAdapter()
    {
        // Detaches the previous listener so that an old list's scroll events cannot trigger loads
        // after a refresh.
        recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new EndlessScrollListener(layoutManager)
        {
            @Override
            public final void onLoadMore()
            {
                LogUtil.logDebug(TAG, "load more request");
                loadNextPage();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        adapter = new VideoListAdapter(FetchVideoListActivity.this);
        adapter.itemClickListener = this;
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs its guards in a fixed order: end of list, then network, then a load already in flight.
     * It then shows the loading state and starts the task for the intent's category, passing the
     * current cursor. Because the network check comes before the isLoading check, the no-network
     * dialog can appear even while a request is pending.
     */
    final void loadNextPage()
    {
        if (endReached)
        {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(FetchVideoListActivity.this))
        {
            // The second listener retries by calling loadNextPage again, which re-runs every
            // guard.
            DialogUtil.createNoNetworkDialog(FetchVideoListActivity.this, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            }, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    loadNextPage();
                }
            });
            return;
        }
        if (isLoading)
        {
            return;
        }
        // Set before the task starts, so a scroll-triggered call made in the meantime returns
        // early.
        isLoading = true;
        fab.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        // Defaults to -1 when the extra is missing, which matches no branch and, like NEWSFEED,
        // starts no task, so the loading state ends at once.
        int category = intent.getIntExtra("facebookCategoryKey", -1);
        if (category == Constants.NavItem.TIMELINE.code)
        {
            LogUtil.logDebug(TAG, "next: " + nextCursor);
            TimelineVideoTask t = new TimelineVideoTask(this, nextCursor);
            t.listener = this;
            t.start();
        } else if (category == Constants.NavItem.UPLOADED.code)
        {
            LogUtil.logDebug(TAG, "request-next: " + nextCursor);
            UploadedVideoFeedTask t = new UploadedVideoFeedTask(this, nextCursor);
            t.listener = this;
            t.start();
        } else if (category == Constants.NavItem.TAGGED.code)
        {
            LogUtil.logDebug(TAG, "request-next: " + nextCursor);
            UploadedVideoListTask t = new UploadedVideoListTask(this, nextCursor);
            t.listener = this;
            t.start();
        } else if (category == Constants.NavItem.NEWSFEED.code)
        {
            // Nothing to load: ends the loading state as an empty last page would.
            onVideosLoaded(null, null, null);
            // Informational dialog only; it offers no retry, and the list stays as it is.
            CommonDialog dialog = new CommonDialog(FetchVideoListActivity.this);
            dialog.setTitle(getString(R.string.dialog_error_newsfeed_title))
                .setMessage(getString(R.string.dialog_error_newsfeed_loading_content))
                .setPositiveButton(getString(R.string.dialog_error_newsfeed_loading_positive), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    }
                });
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            DialogUtil.showDialogSafely(this, dialog);
        } else if (category == Constants.NavItem.PAGE.code)
        {
            String pageId = intent.getStringExtra("fetchVideoListPageId");
            LogUtil.logDebug(TAG, "request-next-pageId: " + pageId);
            LogUtil.logDebug(TAG, "request-next: " + nextCursor);

            // apiVersion is the only value onError can change for a retry; the cursor stays the
            // same.
            UploadedVideoPageTask t = new UploadedVideoPageTask(this, nextCursor, pageId, apiVersion);
            t.listener = this;
            t.start();
        } else
        {
            onVideosLoaded(null, null, null);
        }
    }

    /**
     * Clears the loading state, then merges the page. Example: the first page comes with cursor
     * "A" while this.nextCursor is null, so it replaces the list and stores "A". The next page
     * comes with "B"; this.nextCursor is "A", so the page is appended and "B" is stored. A page
     * with no cursor is appended and sets endReached.
     */
    @Override
    public void onVideosLoaded(ArrayList<RESTVideoInfoRes> videos, String nextCursor, String nextCursorParam)
    {
        isLoading = false;
        LogUtil.logDebug(TAG, "resultAlready-next: " + this.nextCursor);
        fab.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.GONE);
        if (null != videos && !videos.isEmpty())
        {
            if (TextUtils.isEmpty(this.nextCursor))
            {
                // The adapter keeps this list object, and later pages are appended into the same
                // list.
                adapter.videos = videos;
                adapter.notifyDataSetChanged();
            } else
            {
                // Append the next page unless it is already in the list.
                try
                {
                    if (null == adapter.videos)
                    {
                        adapter.videos = new ArrayList<>();
                    }
                    // Skips the page only when every one of its items is already in the list,
                    // compared by equals. A page that overlaps only in part is appended whole,
                    // repeats included.
                    if (!adapter.videos.containsAll(videos))
                    {
                        adapter.videos.addAll(videos);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        // A null or empty cursor ends paging; otherwise both cursor values are stored for the next
        // request.
        if (!TextUtils.isEmpty(nextCursor))
        {
            this.nextCursor = nextCursor;
            this.nextCursorParam = nextCursorParam;
        } else
        {
            endReached = true;
            this.nextCursor = null;
            this.nextCursorParam = null;
        }
        // An empty page with a cursor adds no rows for the scroll listener to react to, so the
        // next page is requested at once. isLoading was already cleared above, so this call goes
        // through.
        if (!TextUtils.isEmpty(this.nextCursor) && (null == videos || (null != videos && videos.isEmpty())))
        {
            loadNextPage();
        }
    }

    /**
     * Clears the loading state first so that any retry can start. A 400 response whose body
     * mentions an expired token leads to login. A rejected PAGE request on version "2.8" is
     * retried on "2.3". Every other failure shows a retry dialog.
     */
    @Override
    public void onError(HttpResult httpResult)
    {
        isLoading = false;
        fab.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.GONE);

        if (httpResult.statusCode == ApiConstants.HttpStatus.C400.code)
        {
            // Because the dialog cannot be cancelled, the user must either leave this screen or
            // clear the stored token and expiry and go to login without being sent to the main
            // page.
            if (httpResult.errorBody.contains("expired"))
            {
                CommonDialog dialog = new CommonDialog(FetchVideoListActivity.this);
                dialog.setTitle(getString(R.string.dialog_error_avatar_title))
                    .setMessage(getString(R.string.dialog_error_token_expired))
                    .setNegativeButton(getString(R.string.dialog_error_avatar_negative), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            finish();
                        }
                    })
                    .setPositiveButton(getString(R.string.dialog_error_token_expired_positive), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            AppPrefs.setFacebookAccessToken(FetchVideoListActivity.this, null);
                            AppPrefs.setFacebookTokenExpireTime(FetchVideoListActivity.this, 0L);
                            Intent intent = new Intent(FetchVideoListActivity.this, LoginActivity.class);
                            intent.putExtra("key_go_to_mainpage_after_login", false);
                            startActivity(intent);
                        }
                    });
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                DialogUtil.showDialogSafely(this, dialog);
                return;
            } else if (httpResult.errorBody.contains("Unsupported get request") && "2.8".equals(apiVersion)
                && getIntent().getIntExtra("facebookCategoryKey", -1) == Constants.NavItem.PAGE.code)
            {
                // Retries the same cursor once with the older API version. Only requests that pass
                // apiVersion (the PAGE category) are retried; a further rejection gets the dialog
                // below.
                LogUtil.logDebug(TAG, "Try ver 2.3");
                // Stays at "2.3" for all later pages and refreshes, so the fallback happens at
                // most once per activity instance.
                apiVersion = "2.3";
                loadNextPage();
                return;
            }
        }

        // nextCursor is left unchanged on error, so the retry button asks for the same page again.
        CommonDialog dialog = new CommonDialog(FetchVideoListActivity.this);
        dialog.setTitle(getString(R.string.dialog_error_title))
            .setMessage(getString(R.string.dialog_error_loading_content))
            .setNegativeButton(getString(R.string.dialog_error_loading_negative), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            })
            .setPositiveButton(getString(R.string.dialog_error_loading_positive), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    loadNextPage();
                }
            });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        DialogUtil.showDialogSafely(this, dialog);
    }

    /**
     * The position comes from the holder's getAdapterPosition. A position outside the list makes
     * get throw, and the catch below absorbs it.
     */
    @Override
    public void onItemClick(int position)
    {
        if (null == adapter || null == adapter.videos)
        {
            return;
        }
        try
        {
            final RESTVideoInfoRes video = adapter.videos.get(position);
            if (null != video)
            {
                // The download and play choices are offered only when the video has a source URL
                // and the build flag is set; every other case gets the error dialog below.
                if (null != video && !TextUtils.isEmpty(video.getSource()) && BuildFlags.installedFromStore)
                {
                    // VideoItem keeps parallel arrays with one entry per URL; here there is
                    // exactly one URL.
                    final String[] urls = new String[1];
                    urls[0] = video.getSource();
                    final String title = video.getTitle();
                    // Cannot be cancelled; the main-thread runnable below dismisses it once the
                    // URL check has finished.
                    progressDialog = new ProgressDialog(FetchVideoListActivity.this);
                    progressDialog.setMessage(getString(R.string.dialog_getting_video_list));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // The content check runs on a worker thread; its result returns to the main
                    // thread through a Handler.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (null != urls && urls.length > 0)
                            {
                                final VideoItem videoItem = new VideoItem();

                                videoItem.extraStrings = urls;
                                long[] sizeArray = new long[urls.length];
                                String[] extensionType = new String[urls.length];
                                for (int i = 0; i < sizeArray.length; i++)
                                {
                                    NetworkUtil.ContentInfo info = NetworkUtil.getContentInfo(urls[i]);
                                    if (null != info)
                                    {
                                        sizeArray[i] = info.length;
                                        // The extension is the MIME subtype, so "video/mp4" gives
                                        // "mp4". A missing MIME type or missing info falls back to
                                        // "mp4", and missing info also records a size of 0.
                                        extensionType[i] = null == info.mimeType ? "mp4" : info.mimeType.split("/")[1];
                                    } else
                                    {
                                        sizeArray[i] = 0;
                                        extensionType[i] = "mp4";
                                    }
                                }
                                videoItem.extraLongs = sizeArray;
                                videoItem.extraStringList = extensionType;
                                videoItem.title = title;

                                // Dialogs and views are touched only on the main looper, so the
                                // result is posted there.
                                new Handler(Looper.getMainLooper()).post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        progressDialog.dismiss();
                                        // Kept so onPostResume can open the download dialog after
                                        // an interstitial ad closes.
                                        pendingVideo = videoItem;
                                        CommonDialog dialog = new CommonDialog(FetchVideoListActivity.this);
                                        dialog.setTitle(getString(R.string.dialog_detect_download_title))
                                            .setMessage(videoItem.title)
                                            .setNegativeButton(getString(R.string.dialog_detect_download_button_download), new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    AdManager.interstitialTwoShown = 0;
                                                    // A false result means no interstitial is shown, so
                                                    // the next one is loaded and the download dialog
                                                    // opens at once. Otherwise the passed callback sets
                                                    // pendingDownload and onPostResume opens it.
                                                    if(!AdManager.showInterstitialTwoRandomly(
                                                        FetchVideoListActivity.this,
                                                        new com.google.android.gms.ads.AdListener() {
                                                            @Override
                                                            public void onAdClosed() {
                                                                AdManager.loadInterstitialTwo(FetchVideoListActivity.this);
                                                                pendingDownload = true;
                                                            }
                                                        },50
                                                    )) {
                                                        // Reached only when no ad was shown; the next ad is
                                                        // loaded and the download dialog opens straight
                                                        // away.
                                                        AdManager.loadInterstitialTwo(FetchVideoListActivity.this);
                                                        showPrepareDownload(videoItem);
                                                    }
                                                }
                                            })
                                            .setPositiveButton(getString(R.string.dialog_detect_download_button_play), new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    // Plays the first probed URL in the player activity,
                                                    // passed as the intent's data URI.
                                                    Intent intent = new Intent(FetchVideoListActivity.this, VidPlayback2Activity.class);
                                                    intent.setData(Uri.parse(videoItem.extraStrings[0]));
                                                    startActivity(intent);
                                                }
                                            });
                                        dialog.setCancelable(true);
                                        dialog.setCanceledOnTouchOutside(true);
                                        DialogUtil.showDialogSafely(FetchVideoListActivity.this, dialog);
                                    }
                                });
                            }
                        }
                    }).start();
                } else
                {
                    // Shown when the video has no source URL or the build flag is off.
                    CommonDialog dialog = new CommonDialog(FetchVideoListActivity.this);
                    dialog.setTitle(getString(R.string.dialog_error_detect_title))
                        .setMessage(getString(R.string.dialog_error_detect_content))
                        .setPositiveButton(getString(R.string.dialog_error_detect_positive), null);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    DialogUtil.showDialogSafely(this, dialog);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shared between onItemClick and the runnable posted from the worker thread, which dismisses
     * it.
     */
    ProgressDialog progressDialog;
    VideoItem pendingVideo;

    /**
     * Opens PrepareDownloadDialog through the support fragment manager, using the dialog's own
     * tag.
     */
    private void showPrepareDownload(VideoItem item)
    {
        FragmentManager fm = getSupportFragmentManager();
        PrepareDownloadDialog.newInstance(item).show(fm, PrepareDownloadDialog.TAG);
    }

    /**
     * Set by the ad-closed callback and consumed once in onPostResume, so the fragment dialog
     * opens only after the activity has resumed from the ad.
     */
    boolean pendingDownload;

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up button closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.fab_refresh:
                // The cursor and endReached are reset before initAdapter and loadNextPage, so the
                // new empty adapter gets the first page by replacement. isLoading is left
                // unchanged, so a refresh during a pending load starts no second request.
                nextCursor = null;
                nextCursorParam = null;
                endReached = false;
                initAdapter();
                loadNextPage();
                break;
        }
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        if (pendingDownload)
        {
            // Cleared before showing the dialog, so later resumes do not open it again.
            pendingDownload = false;
            showPrepareDownload(pendingVideo);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        int newOrientation = newConfig.orientation;

        // The column count is derived from the item width in dp: the dimension in pixels divided
        // by the density. For example, 300px at density 2.0 gives 150.
        if (orientation != newOrientation)
        {
            orientation = newOrientation;
            if (null != layoutManager)
            {
                layoutManager.setSpanCount(DisplayUtil.getSpanCount(this, (int) (getResources().getDimension(R.dimen.fetch_video_list_item_width)
                    / getResources().getDisplayMetrics().density)));
                // Rebinds the cells so they fit the new column count.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
