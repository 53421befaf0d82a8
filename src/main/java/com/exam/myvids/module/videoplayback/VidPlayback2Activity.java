package com.exam.myvids.module.videoplayback;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.session.c_2;
import android.support.v4.media.session.m;
import android.support.v7.app.e;
import android.view.View;
import android.widget.ImageButton;

import com.exam.myvids.R;
import com.example.sdkgeneral.dialog.CommonDialog;
import com.example.sdkgeneral.util.DialogUtil;
import com.example.sdkgeneral.util.FileUtil;
import com.example.sdkgeneral.util.LogUtil;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

/**
 * Player screen built on BetterVideoPlayer that hands playback to VidPlaybackService while paused,
 * then takes it back on resume.
 */
public class VidPlayback2Activity extends e implements View.OnClickListener, com.halilibo.bettervideoplayer.a_2 {

    public static final String TAG = VidPlaybackActivity.class.getSimpleName();

    private BetterVideoPlayer videoPlayer;
    private String videoUrl;
    private int savedPosition;
    private ImageButton rotateButton;
    private int orientation;
    private boolean wasPlayingBeforePause;

    // media session stuff
    private android.support.v4.media.a_2 mediaBrowser;

    private boolean shouldResume;

    private View guideView;
    private ImageButton closeButton;

    // 1 while the service reports playing, 0 once it reports paused
    private int playbackState;

    /**
     * On connect, the controller is registered and the service receives the video URL; a
     * RemoteException leaves the screen without a controller.
     */
    private android.support.v4.media.a_2.b_2 connectionCallback = new android.support.v4.media.a_2.b_2() {
        @Override
        public void a() {
            super.a();
            try {
                c_2 mMediaController = new c_2(
                        VidPlayback2Activity.this, mediaBrowser.d());
                mMediaController.a(controllerCallback);
                VidPlayback2Activity.this.a(mMediaController);
                c_2.a(VidPlayback2Activity.this).a().a(videoUrl);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    private c_2.a_2 controllerCallback = new c_2.a_2() {
        @Override
        public void a(m state) {
            super.a(state);
            if (state == null) {
                return;
            }
            // State 3 marks the service as playing; state 2 carries the service position, which
            // the local player seeks to.
            switch (state.a) {
                case 3:
                    playbackState = 1;
                    break;
                case 2:
                    playbackState = 0;
                    // Position is cast from long to int, so values past Integer.MAX_VALUE
                    // milliseconds wrap.
                    savedPosition = (int) state.b;
                    LogUtil.logDebug("abc:", "seek video at: " + savedPosition);
                    try {
                        videoPlayer.a(savedPosition);
                        // Local playback restarts only when it was playing and onResume asked for
                        // it; shouldResume is cleared so later pause states do not restart it.
                        if (wasPlayingBeforePause) {
                            if (shouldResume) {
                                if (videoPlayer != null) {
                                    if (!videoPlayer.d()) {
                                        videoPlayer.e();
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

    private void updateOrientation() {
        orientation = getResources().getConfiguration().orientation;
    }

    @Override
    public final void b(boolean toolbarVisible) {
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
                // Toggles between portrait and landscape; any other orientation value does
                // nothing.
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
                SharedPreferences sp = getSharedPreferences("com.exam.myvids", MODE_PRIVATE);
                // Once closed, the guide stays hidden on later launches.
                sp.edit().putBoolean("pref_key_show_guide_new_player", false).commit();

                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Kept current so the rotate button knows which way to flip.
        updateOrientation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vid_playback2);

        videoPlayer = (BetterVideoPlayer) findViewById(R.id.player);
        rotateButton = (ImageButton) findViewById(R.id.image_button_rotate);
        guideView = findViewById(R.id.guide);
        closeButton = (ImageButton) findViewById(R.id.image_button_close);


        SharedPreferences prefs = getSharedPreferences("com.exam.myvids", MODE_PRIVATE);
        boolean showGuide = prefs.getBoolean("pref_key_show_guide_new_player", true);
        if (showGuide) {
            guideView.setVisibility(View.VISIBLE);
        } else {
            guideView.setVisibility(View.GONE);
        }


        rotateButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        videoPlayer.setCallback(this);
        // Starts on its own once loaded; the service is connected afterwards.
        videoPlayer.setAutoPlay(true);
        videoPlayer.b = true;
        videoPlayer.setLoadingStyle(0);

        Uri uri = getIntent().getData();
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
            videoPlayer.setSource(Uri.parse(videoUrl));
            mediaBrowser = new android.support.v4.media.a_2(this,
                    new ComponentName(this, VidPlaybackService.class), connectionCallback,
                    getIntent().getExtras());
            mediaBrowser.a();
        } catch (Exception e) {
            e.printStackTrace();
            final Uri videoUri = Uri.parse(videoUrl);
            CommonDialog commonDialog = new CommonDialog(this);
            commonDialog.setDialogTitle(getString(R.string.dialog_vid_type_error_title))
                    .setDialogMessage(getString(R.string.dialog_vid_type_error_msg))
                    .setNegativeButton(getString(R.string.dialog_vid_type_error_negative), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .setPositiveButton(getString(R.string.dialog_vid_type_error_positive), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The positive button tries to open the file with another app instead.
                            finish();
                            try {
                                FileUtil.openFile(VidPlayback2Activity.this, videoUri.getPath());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
            commonDialog.setCancelable(false);
            commonDialog.setCanceledOnTouchOutside(false);
            DialogUtil.showDialogSafely(VidPlayback2Activity.this, commonDialog);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The service is told to stop only while connected; disconnect is then always
            // attempted, its exceptions caught.
            if (mediaBrowser != null && mediaBrowser.c()) {
                c_2.a(this).a().c();
            }
            mediaBrowser.b();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            if (mediaBrowser != null) {
                if (mediaBrowser.c()) {
                    // If playing, the local player is paused and the service is told to seek to
                    // the same position and play, so playback goes on in the service.
                    if (videoPlayer.d()) {
                        savedPosition = videoPlayer.getCurrentPosition();
                        videoPlayer.f();
                        LogUtil.logDebug("abc:", "pause video at: " + savedPosition);
                        wasPlayingBeforePause = true;
                    } else {
                        wasPlayingBeforePause = false;
                    }


                    // On API 21+ the framework controller is used; below it, the compat
                    // controller's transport controls.
                    if (wasPlayingBeforePause) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            getMediaController().getTransportControls().seekTo(savedPosition);
                            getMediaController().getTransportControls().play();
                        } else {
                            c_2.a(this).a().a(savedPosition);
                            c_2.a(this).a().a();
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
                if (mediaBrowser.c()) {
                    // If the service is playing, it is paused; its paused state then triggers the
                    // seek-and-resume in the controller callback.
                    if (playbackState == 1) {
                        shouldResume = true;
                        c_2.a(this).a().b();
                        wasPlayingBeforePause = true;
                    } else {
                        wasPlayingBeforePause = false;
                    }
                    // Custom action that tells the service to remove its playback notification.
                    c_2.a(this).a().b("com.exam.myvids.CLEAR_PLAYBACK_NOTIFICATION");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
