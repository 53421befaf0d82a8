/*
 * Plays the video given by the launching intent's data uri in a BetterVideoPlayer and hands
 * playback to VidPlaybackService through a media session while the activity is paused. onCreate
 * sets the player's source with auto play and connects a MediaBrowserCompat. Once connected, the
 * activity registers controllerCallback and passes the url to the service with playFromMediaId.
 * onPause pauses a playing local player and tells the service to seek to the saved position and
 * play. onResume asks a playing service to pause; the service's paused state carries its position
 * back, and controllerCallback seeks the local player there and restarts it. The fields
 * savedPosition, wasPlayingBeforePause, shouldResume and playbackState carry this hand-off in both
 * directions.
 */
package com.exam.myvids.module.videoplayback;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.exam.myvids.R;
import com.example.sdkgeneral.ui.CommonDialog;
import com.example.sdkgeneral.util.DialogUtil;
import com.example.sdkgeneral.util.FileUtil;
import com.example.sdkgeneral.util.LogUtil;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

public class VidPlayback2Activity extends AppCompatActivity implements View.OnClickListener, com.halilibo.bettervideoplayer.BetterVideoCallback {

    public static final String TAG = VidPlaybackActivity.class.getSimpleName();

    private BetterVideoPlayer videoPlayer;
    private String videoUrl;
    /**
     * Position in milliseconds. onPause copies it from the local player, and the paused callback
     * copies it from the service.
     */
    private int savedPosition;
    private ImageButton rotateButton;
    private int orientation;
    /**
     * Set by the last onPause or onResume to whether something was playing. Together with
     * shouldResume, it decides whether the paused callback restarts the local player.
     */
    private boolean wasPlayingBeforePause;

    // media session stuff
    private android.support.v4.media.MediaBrowserCompat mediaBrowser;

    /**
     * Set only in onResume when the service was playing, and cleared once the local player
     * restarts. After that, later paused states from the service only seek.
     */
    private boolean shouldResume;

    private View guideView;
    private ImageButton closeButton;

    // 1 while the service reports playing, 0 once it reports paused
    private int playbackState;

    /**
     * Runs after mediaBrowser.connect() succeeds. It stores the controller on the activity, which
     * the getMediaController calls in onPause, onResume and onDestroy then read.
     */
    private android.support.v4.media.MediaBrowserCompat.ConnectionCallback connectionCallback = new android.support.v4.media.MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            super.onConnected();
            try {
                MediaControllerCompat controller = new MediaControllerCompat(
                        VidPlayback2Activity.this, mediaBrowser.getSessionToken());
                controller.registerCallback(controllerCallback);
                MediaControllerCompat.setMediaController(VidPlayback2Activity.this, controller);
                MediaControllerCompat.getMediaController(VidPlayback2Activity.this).getTransportControls().playFromMediaId(videoUrl, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Tracks the service's reported state. A playing state only sets the flag; a paused state
     * saves the position, seeks the local player there and, after an onResume hand-back, restarts
     * it.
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
                    // getPosition returns a long. The int cast holds positions up to 2147483647
                    // ms, about 24.8 days.
                    savedPosition = (int) state.getPosition();
                    LogUtil.logDebug("abc:", "seek video at: " + savedPosition);
                    try {
                        videoPlayer.seekTo(savedPosition);
                        // Example: the service is playing at 42000 ms, so onResume sets both flags
                        // and sends pause. This callback then seeks to 42000, starts the local
                        // player and clears shouldResume.
                        if (wasPlayingBeforePause) {
                            if (shouldResume) {
                                if (videoPlayer != null) {
                                    if (!videoPlayer.isPlaying()) {
                                        videoPlayer.start();
                                        savedPosition = videoPlayer.getCurrentPosition();
                                        LogUtil.logDebug("abc:", "resume video at: " + savedPosition);
                                        shouldResume = false;
                                    }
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
     * Called from onResume and onConfigurationChanged, so the rotate button toggles from the
     * orientation currently in effect.
     */
    private void updateOrientation() {
        orientation = getResources().getConfiguration().orientation;
    }

    @Override
    public final void onToggleControls(BetterVideoPlayer player, boolean toolbarVisible) {
        // The rotate button is shown and hidden together with the player's controls.
        if (toolbarVisible) {
            rotateButton.setVisibility(View.VISIBLE);
        } else {
            rotateButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_button_rotate:
                // Landscape requests portrait and portrait requests landscape; any other
                // orientation value does nothing. A requested orientation stays fixed until the
                // next request.
                switch (orientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                }
                break;
            case R.id.image_button_close:
                guideView.setVisibility(View.GONE);
                // commit writes synchronously, so onCreate reads false on later launches and keeps
                // the guide hidden.
                SharedPreferences sp = getSharedPreferences("com.exam.myvids", MODE_PRIVATE);
                sp.edit().putBoolean("pref_key_show_guide_new_player", false).commit();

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
        setContentView(R.layout.activity_vid_playback2);

        videoPlayer = findViewById(R.id.player);
        rotateButton = findViewById(R.id.image_button_rotate);
        guideView = findViewById(R.id.guide);
        closeButton = findViewById(R.id.image_button_close);


        SharedPreferences prefs = getSharedPreferences("com.exam.myvids", MODE_PRIVATE);
        // The guide shows by default until the close button stores false.
        boolean showGuide = prefs.getBoolean("pref_key_show_guide_new_player", true);
        if (showGuide) {
            guideView.setVisibility(View.VISIBLE);
        } else {
            guideView.setVisibility(View.GONE);
        }


        rotateButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        videoPlayer.setCallback(this);
        // Auto play starts the local player on its own; the service only receives the url after
        // the browser connects.
        videoPlayer.setAutoPlay(true);
        videoPlayer.setHideControlsOnPlay(true);
        videoPlayer.setLoadingStyle(0);

        Uri uri = getIntent().getData();
        // Without a data uri the activity closes at once, before the browser is created, so
        // mediaBrowser stays null.
        if (uri == null) {
            finish();
            return;
        }
        if (uri.getScheme() == null) {
            videoUrl = "file://" + uri.toString();
        } else {
            videoUrl = uri.toString();
        }

        try {
            // If setSource throws, the browser below is never created and the catch shows the
            // error dialog instead.
            videoPlayer.setSource(Uri.parse(videoUrl));
            // The intent's extras are passed to the service connection as its root hints.
            mediaBrowser = new android.support.v4.media.MediaBrowserCompat(this,
                    new ComponentName(this, VidPlaybackService.class), connectionCallback,
                    getIntent().getExtras());
            mediaBrowser.connect();
        } catch (Exception e) {
            e.printStackTrace();
            final Uri videoUri = Uri.parse(videoUrl);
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
                                FileUtil.openFile(VidPlayback2Activity.this, videoUri.getPath());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
            // Neither back nor an outside touch dismisses the dialog, so the user must pick one of
            // the two buttons, and both finish the activity.
            commonDialog.setCancelable(false);
            commonDialog.setCanceledOnTouchOutside(false);
            DialogUtil.showDialogSafely(VidPlayback2Activity.this, commonDialog);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stop is sent only while connected, because the transport controls go through the
            // session controller set in onConnected.
            if (mediaBrowser != null && mediaBrowser.isConnected()) {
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
            // Until the connection completes, onPause changes nothing: the local player is neither
            // paused nor handed over.
            if (mediaBrowser != null) {
                if (mediaBrowser.isConnected()) {
                    if (videoPlayer.isPlaying()) {
                        // The position is read before pausing and is then sent to the service as
                        // the seek target.
                        savedPosition = videoPlayer.getCurrentPosition();
                        videoPlayer.pause();
                        LogUtil.logDebug("abc:", "pause video at: " + savedPosition);
                        wasPlayingBeforePause = true;
                    } else {
                        wasPlayingBeforePause = false;
                    }


                    if (wasPlayingBeforePause) {
                        // On API 21 and later the activity's platform MediaController is used;
                        // older versions read the compat controller stored in onConnected.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getMediaController().getTransportControls().seekTo(savedPosition);
                            getMediaController().getTransportControls().play();
                        } else {
                            MediaControllerCompat.getMediaController(this).getTransportControls().seekTo(savedPosition);
                            MediaControllerCompat.getMediaController(this).getTransportControls().play();
                        }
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
                    // playbackState is 1 only if the service last reported playing, so nothing is
                    // paused when the service is idle.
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
