/*
 * Plays the video given by the launching intent's data uri in a platform VideoView and shares
 * playback with VidPlaybackService through a media session. onCreate connects the browser before
 * setting the uri on the view. onConnected registers controllerCallback, passes the uri string to
 * the service and starts the local view. onPause pauses a playing view and sends the service its
 * position, plus a play command when the view had been playing. onResume pauses a playing service;
 * the service's paused state returns a position, which controllerCallback seeks to before
 * restarting the view. A MediaController overlay drives the view and shows or hides the rotate
 * button along with itself.
 */
package com.exam.myvids.module.videoplayback;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.exam.myvids.R;
import com.example.sdkgeneral.ui.CommonDialog;
import com.example.sdkgeneral.util.DialogUtil;
import com.example.sdkgeneral.util.FileUtil;
import com.example.sdkgeneral.util.LogUtil;

public class VidPlaybackActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = VidPlaybackActivity.class.getSimpleName();

    private VideoView videoView;
    /**
     * The hide and show overrides in onCreate keep the rotate button's visibility in step with
     * these controls.
     */
    MediaController mediaController;
    private String videoPath;
    ProgressBar loadingProgress;
    /**
     * Position in milliseconds, filled by onPause from the view and by the paused callback from
     * the service. Every connected onPause sends it to the service, so if the view was not
     * playing, the value from the previous exchange is sent.
     */
    private int savedPosition;
    ImageButton rotateButton;
    private int orientation;

    // 1 while the service reports playing, 0 once it reports paused
    private int playbackState;

    private boolean wasPlayingBeforePause;
    // media session stuff
    private android.support.v4.media.MediaBrowserCompat mediaBrowser;

    /**
     * Set only by onResume when the service was playing. The paused callback clears it after
     * restarting the view, so later paused states only seek.
     */
    private boolean shouldResume;

    /**
     * Delivered asynchronously after connect(), so onCreate has already set the uri on the view
     * when start() runs here.
     */
    private android.support.v4.media.MediaBrowserCompat.ConnectionCallback connectionCallback = new android.support.v4.media.MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            super.onConnected();
            try {
                MediaControllerCompat controller = new MediaControllerCompat(
                        VidPlaybackActivity.this, mediaBrowser.getSessionToken());
                controller.registerCallback(controllerCallback);
                // The uri is sent first, then the local view starts playing once connected.
                MediaControllerCompat.setMediaController(VidPlaybackActivity.this, controller);

                // Hand the video uri to the service.
                MediaControllerCompat.getMediaController(VidPlaybackActivity.this).getTransportControls().playFromMediaId(videoPath, null);
                if (videoView != null) {
                    videoView.start();
                }


            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * On a paused state, copies the service position into savedPosition and seeks the view there.
     * The view restarts only when onResume set both wasPlayingBeforePause and shouldResume.
     */
    private MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            if (state == null) {
                return;
            }
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:
                    playbackState = 1;
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    playbackState = 0;
                    // Example: the service pauses at 90500 ms after onResume asked it to. The view
                    // seeks to 90500, starts because both flags are true, and shouldResume becomes
                    // false.
                    savedPosition = (int) state.getPosition();
                    LogUtil.logDebug(TAG, "resumeVideo:" + savedPosition);
                    try {
                        // The seek runs on every paused report, including ones that onResume did
                        // not trigger.
                        videoView.seekTo(savedPosition);
                        // resume playback if it was playing before the pause
                        if (wasPlayingBeforePause) {
                            if (shouldResume) {
                                if (videoView != null && !videoView.isPlaying()) {
                                    videoView.start();
                                    shouldResume = false;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    /**
     * Refreshed in onResume and onConfigurationChanged so that onClick rotates from the current
     * orientation.
     */
    private void updateOrientation() {
        orientation = getResources().getConfiguration().orientation;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_button_rotate:
                // Landscape requests portrait and portrait requests landscape; other orientation
                // values do nothing. The requested orientation stays fixed until the next request.
                switch (orientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vid_playback);

        videoView = findViewById(R.id.video_player_view);
        loadingProgress = findViewById(R.id.progress_bar_buffering);
        rotateButton = findViewById(R.id.image_button_rotate);
        rotateButton.setOnClickListener(this);

        // Anonymous subclass so the rotate button appears and disappears together with the
        // controller overlay.
        mediaController = new MediaController(this) {
            @Override
            public void hide() {
                super.hide();
                rotateButton.setVisibility(View.GONE);
            }

            @Override
            public void show() {
                super.show();
                rotateButton.setVisibility(View.VISIBLE);
            }
        };

        // use the screen size as the minimum size of the video view
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // For a 1080 x 1920 display this sets a minimum of 1080 wide and 1920 high. The sizes are
        // read only here, so a rotation handled without recreating the activity keeps the sizes
        // from creation.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int videoViewHeight = displayMetrics.heightPixels;
        int videoViewWidth = displayMetrics.widthPixels;
        videoView.setMinimumWidth(videoViewWidth);
        videoView.setMinimumHeight(videoViewHeight);

        videoView.setMediaController(mediaController);
        // Runs once the view has prepared the source. Showing the controls here also shows the
        // rotate button through the show override.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Hide loading progress.
                if (loadingProgress.getVisibility() != View.GONE) {
                    loadingProgress.setVisibility(View.GONE);
                }

                mediaController.show();
            }
        });

        Intent intent = getIntent();
        // Get the uri received with the Intent.
        final Uri uri = intent.getData();
        // Without a data uri the activity ends before the browser is created, so mediaBrowser
        // stays null.
        if (uri == null) {
            finish();
            return;
        }
        // Save the whole uri of the selected video, so a content link reaches the service intact.
        videoPath = uri.toString();
        // Connect to the playback service.
        mediaBrowser = new android.support.v4.media.MediaBrowserCompat(this,
                new ComponentName(this, VidPlaybackService.class), connectionCallback,
                getIntent().getExtras());
        // The browser connects before setVideoURI, so the service connection is open even if
        // setting the uri fails; onDestroy disconnects it.
        mediaBrowser.connect();

        try {
            // Only setVideoURI is inside this try. If it throws, a dialog that cannot be dismissed
            // offers two buttons, and both finish the activity.
            videoView.setVideoURI(uri);
        } catch (Exception e) {
            e.printStackTrace();
            CommonDialog commonDialog = new CommonDialog(this);
            commonDialog.setTitle(getString(R.string.dialog_vid_type_error_title))
                    .setMessage(getString(R.string.dialog_vid_type_error_msg))
                    .setNegativeButton(getString(R.string.dialog_vid_type_error_negative), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .setPositiveButton(getString(R.string.dialog_vid_type_error_positive), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The activity finishes first, then the uri's path goes to
                            // FileUtil.openFile; any failure there is only printed.
                            finish();
                            try {
                                FileUtil.openFile(VidPlaybackActivity.this, uri.getPath());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
            commonDialog.setCancelable(false);
            commonDialog.setCanceledOnTouchOutside(false);
            DialogUtil.showDialogSafely(VidPlaybackActivity.this, commonDialog);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mediaBrowser != null && mediaBrowser.isConnected()) {
                // Stop is sent only while connected, because the transport controls go through the
                // controller set in onConnected.
                MediaControllerCompat.getMediaController(this).getTransportControls().stop();
            }
            mediaBrowser.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            if (mediaBrowser != null) {
                if (mediaBrowser.isConnected()) {
                    // The view is paused before its position is read, so the saved value is where
                    // playback stopped.
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        savedPosition = videoView.getCurrentPosition();
                        LogUtil.logDebug(TAG, "pauseVideo:" + savedPosition);
                        wasPlayingBeforePause = true;
                    } else {
                        wasPlayingBeforePause = false;
                    }

                    // The seek is sent on every connected pause, but play is sent only when the
                    // view had been playing.
                    MediaControllerCompat.getMediaController(this).getTransportControls().seekTo(savedPosition);
                    if (wasPlayingBeforePause) {
                        MediaControllerCompat.getMediaController(this).getTransportControls().play();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            updateOrientation();
            if (mediaBrowser != null) {
                if (mediaBrowser.isConnected()) {
                    // playbackState is 1 only if the service's last report was playing, so an idle
                    // service is not sent a pause.
                    if (playbackState == 1) {
                        shouldResume = true;
                        MediaControllerCompat.getMediaController(this).getTransportControls().pause();
                        wasPlayingBeforePause = true;
                    } else {
                        wasPlayingBeforePause = false;
                    }
                    // Sent on every connected resume, whether or not the service was playing.
                    MediaControllerCompat.getMediaController(this).getTransportControls().sendCustomAction("com.exam.myvids.CLEAR_PLAYBACK_NOTIFICATION", null);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
