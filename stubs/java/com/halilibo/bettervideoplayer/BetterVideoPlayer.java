/*
 * Unlike the real player, this view has no seek bar, time labels or toolbar, and it sends its
 * callback only control toggles, never the preparing, start, pause, completion or error events the
 * real library reports.
 */
package com.halilibo.bettervideoplayer;

// Stand-in for the bettervideoplayer library (com.halilibo.bettervideoplayer); not the real
// library. A player view over android.media.MediaPlayer with only the members the app calls:
// a video surface, a loading spinner while preparing, and a play/pause control that a tap on the
// view shows or hides.

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.io.IOException;

public class BetterVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {

    private final MediaPlayer player = new MediaPlayer();
    private final ProgressBar loadingView;
    private final ImageButton playPauseButton;
    private BetterVideoCallback callback;
    private boolean autoPlay;
    private boolean hideControlsOnPlay;
    private boolean prepared;
    private boolean controlsShown = true;

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playPauseButton = new ImageButton(context);
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        playPauseButton.setOnClickListener(v -> {
            if (isPlaying()) {
                pause();
            } else {
                start();
            }
        });
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setOnClickListener(v -> setControlsShown(!controlsShown));
        player.setOnPreparedListener(mp -> {
            prepared = true;
            loadingView.setVisibility(GONE);
            if (autoPlay) {
                start();
            }
        });
        player.setOnCompletionListener(mp -> {
            playPauseButton.setImageResource(android.R.drawable.ic_media_play);
            setControlsShown(true);
        });
    }

    public void setCallback(BetterVideoCallback callback) {
        this.callback = callback;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setHideControlsOnPlay(boolean hide) {
        hideControlsOnPlay = hide;
    }

    /** The stand-in has one loading indicator, the spinner of style 0. */
    public void setLoadingStyle(int style) {
    }

    /** Sets the source and prepares it; a source the player cannot take throws. */
    public void setSource(Uri source) {
        prepared = false;
        player.reset();
        try {
            player.setDataSource(getContext(), source);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot play " + source, e);
        }
        loadingView.setVisibility(VISIBLE);
        player.prepareAsync();
    }

    public void start() {
        if (!prepared) {
            return;
        }
        player.start();
        playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        if (hideControlsOnPlay) {
            setControlsShown(false);
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    private void setControlsShown(boolean shown) {
        controlsShown = shown;
        playPauseButton.setVisibility(shown ? VISIBLE : GONE);
        if (callback != null) {
            callback.onToggleControls(this, shown);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        player.setDisplay(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        prepared = false;
        player.release();
    }
}
