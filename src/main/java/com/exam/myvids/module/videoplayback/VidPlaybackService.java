/*
 * Plays one media item in the background with a single MediaPlayer and exposes it through a
 * MediaSessionCompat, so all controls arrive as session callbacks. A client first sends a media
 * id, a URI string, which loads the source and publishes title, duration and a frame as metadata.
 * Play and pause then update the session's playback state and post or refresh one media
 * notification built from that metadata. Media-button intents from the notification come back
 * through onStartCommand to the same callback. Audio focus changes and headphone unplugging pause,
 * duck or release the player, and release() drops the player and stops the service.
 */
package com.exam.myvids.module.videoplayback;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.support.v4.media.MediaMetadataCompat;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.exam.myvids.R;
import com.example.sdkgeneral.util.FileUtil;
import com.example.sdkgeneral.util.NetworkUtil;
import com.example.sdkgeneral.util.VideoThumbnailUtil;

import java.util.List;

public class VidPlaybackService extends MediaBrowserServiceCompat
        implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Also passed as the media session's tag.
     */
    public static final String tag = VidPlaybackService.class.getSimpleName();

    /**
     * The same id is used for every notify and cancel, so each new notification replaces the
     * previous one.
     */
    static final int NOTIFICATION_ID = 1;

    /**
     * Created in onCreate and set to null by release(); other members check for null before use,
     * while onPlayFromMediaId relies on its catch.
     */
    MediaPlayer mediaPlayer;

    /**
     * Playback position in milliseconds, last recorded by pause, seek or completion. It is
     * reported in every published playback state and is not read back from the player when playing
     * starts.
     */
    int position;

    /**
     * Whether playback is wanted: onPlay sets it, onPause clears it, and onAudioFocusChange only
     * resumes or ducks while it is true.
     */
    boolean playing;

    MediaSessionCompat mediaSession;

    private Bitmap albumArt;

    /**
     * Media id from the last onPlayFromMediaId, read as a URI.
     */
    private String currentUri;
    /**
     * Receives the session's transport controls and media-button actions; each handler keeps the
     * MediaPlayer, the published playback state and the notification in step.
     */
    private MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public final void onCustomAction(String action, Bundle extras) {
            // Removes the notification without touching playback.
            if ("com.exam.myvids.CLEAR_PLAYBACK_NOTIFICATION".equals(action)) {
                cancelNotification();
            }
        }

        @Override
        public final void onPlay() {
            super.onPlay();
            // Nothing changes unless focus is granted; a refused request leaves the player, state
            // and notification as they were.
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int result = am.requestAudioFocus(VidPlaybackService.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
                // 515 is the bit sum 512 + 2 + 1; adding an action means OR-ing its PlaybackState flag
                // into this value.
                builder.setActions(515); // play/pause, pause and stop actions
                builder.setState(PlaybackStateCompat.STATE_PLAYING, position, 0.0f, SystemClock.elapsedRealtime());
                mediaSession.setPlaybackState(builder.build());

                {
                    // Null when the session has no metadata yet, such as before a successful
                    // onPlayFromMediaId; the notification is then skipped while playback still
                    // starts.
                    NotificationCompat.Builder notificationBuilder = buildNotification(mediaSession);
                    if (notificationBuilder != null) {
                        android.support.v4.media.app.NotificationCompat.MediaStyle mediaStyle = new android.support.v4.media.app.NotificationCompat.MediaStyle();
                        // Index 0 is the single pause action added below, so it stays visible in
                        // the collapsed view.
                        mediaStyle.setShowActionsInCompactView(0);
                        mediaStyle.setMediaSession(mediaSession.getSessionToken());
                        notificationBuilder.setStyle(mediaStyle);
                        NotificationCompat.Action pauseAction = new NotificationCompat.Action(android.R.drawable.ic_media_pause, "MediaPause", MediaButtonReceiver.buildMediaButtonPendingIntent(
                                VidPlaybackService.this, PlaybackStateCompat.ACTION_PAUSE));
                        notificationBuilder.addAction(pauseAction);
                        notificationBuilder.setOngoing(true);
                        // Back-dating the timestamp by the playback position makes the chronometer
                        // show elapsed play time. At position 30000 ms, 'when' lies 30 seconds in
                        // the past and the chronometer starts at 0:30. The state read here is the
                        // one set just above.
                        notificationBuilder.setWhen(System.currentTimeMillis() - mediaSession.getController().getPlaybackState().getPosition()).setSmallIcon(R.drawable.icon_cd);
                        notificationBuilder.setShowWhen(true);
                        notificationBuilder.setUsesChronometer(true);
                        Notification notification = notificationBuilder.build();
                        NotificationManagerCompat.from(VidPlaybackService.this).notify(NOTIFICATION_ID, notification);
                    }
                }

                if (mediaPlayer != null) {
                    playing = true;
                    mediaPlayer.start();
                }
                playing = true;
            }
        }

        @Override
        public final void onPause() {
            super.onPause();
            // Stores the player's position only if it was actually playing; otherwise position
            // keeps its earlier value for the state below.
            pause();
            PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
            // 517 is the bit sum 512 + 4 + 1.
            builder.setActions(517); // play/pause, play and stop actions
            builder.setState(PlaybackStateCompat.STATE_PAUSED, position, 0.0f, SystemClock.elapsedRealtime());
            mediaSession.setPlaybackState(builder.build());

            {
                NotificationCompat.Builder notificationBuilder = buildNotification(mediaSession);
                if (notificationBuilder != null) {
                    android.support.v4.media.app.NotificationCompat.MediaStyle mediaStyle = new android.support.v4.media.app.NotificationCompat.MediaStyle();
                    mediaStyle.setShowActionsInCompactView(0);
                    mediaStyle.setMediaSession(mediaSession.getSessionToken());
                    notificationBuilder.setStyle(mediaStyle);
                    NotificationCompat.Action playAction = new NotificationCompat.Action(android.R.drawable.ic_media_play, "MediaPlay", MediaButtonReceiver.buildMediaButtonPendingIntent(
                            VidPlaybackService.this, PlaybackStateCompat.ACTION_PLAY));
                    notificationBuilder.addAction(playAction);
                    // Not ongoing, so the user can swipe the paused notification away; its delete
                    // intent then sends ACTION_STOP.
                    notificationBuilder.setOngoing(false);
                    // No timestamp or chronometer while paused.
                    notificationBuilder.setWhen(0L).setSmallIcon(R.drawable.icon_cd);
                    notificationBuilder.setShowWhen(false);
                    notificationBuilder.setUsesChronometer(false);
                    Notification notification = notificationBuilder.build();
                    NotificationManagerCompat.from(VidPlaybackService.this).notify(NOTIFICATION_ID, notification);
                }
            }
            playing = false;
        }

        @Override
        public final void onSeekTo(long pos) {
            super.onSeekTo(pos);
            // Narrowing cast: seek targets beyond the int range, about 24.8 days in milliseconds,
            // wrap.
            int position = (int) pos;
            if (mediaPlayer != null) {
                VidPlaybackService.this.position = position;
                mediaPlayer.seekTo(position);
            }
        }

        @Override
        public final void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
            try {
                // Only loads the source and publishes metadata; playback waits for onPlay.
                currentUri = mediaId;
                if (!TextUtils.isEmpty(currentUri)) {
                    // A player that already holds an item must go back to idle before a new source.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(VidPlaybackService.this,
                            Uri.parse(currentUri));
                    // Synchronous prepare, so getDuration below is valid; a network URI blocks
                    // this thread until the source is ready.
                    mediaPlayer.prepare();

                    String name;
                    // Local files get a thumbnail from their path; any other URI is handed as a
                    // string to the network helpers.
                    if (currentUri.startsWith("file://")) {
                        albumArt = ThumbnailUtils.createVideoThumbnail(Uri.parse(currentUri).getPath(),
                                MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                        name = FileUtil.getFileName(Uri.parse(currentUri).getPath());
                    } else {
                        albumArt = VideoThumbnailUtil.extractFrame(currentUri);
                        name = NetworkUtil.getFileNameFromUrl(currentUri);
                    }

                    {
                        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
                        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, name);
                        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mediaPlayer.getDuration());
                        // Through the metadata description, the title and album art become the
                        // notification's title and large icon.
                        MediaMetadataCompat metadata = builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt).build();
                        mediaSession.setMetadata(metadata);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed load, including a null player after release(), is reported to
                // controllers as STATE_ERROR at the last stored position.
                mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_ERROR, position, 0.0f, SystemClock.elapsedRealtime()).build()); // error
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        public final void onStop() {
            super.onStop();
            // Ends playback and the service through release(); with no player left it does
            // nothing.
            release();
        }

        @Override
        public final boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            return super.onMediaButtonEvent(mediaButtonIntent);
        }
    };

    /**
     * Builds a notification from the session's current metadata and returns null when any step
     * throws, for example when no metadata is set yet; callers then post nothing.
     */
    private NotificationCompat.Builder buildNotification(MediaSessionCompat mediaSession) {
        NotificationCompat.Builder builder = null;
        try {
            android.support.v4.media.session.MediaControllerCompat controller = mediaSession.getController();
            MediaMetadataCompat metadata = controller.getMetadata();
            android.support.v4.media.MediaDescriptionCompat descr = metadata.getDescription();
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setContentTitle(descr.getTitle())
                    .setContentText(descr.getSubtitle())
                    .setSubText(descr.getDescription());
            notificationBuilder.setLargeIcon(descr.getIconBitmap());
            notificationBuilder.setContentIntent(controller.getSessionActivity());
            // Dismissing the notification sends a stop media-button intent, which onStartCommand
            // routes to onStop.
            notificationBuilder.setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationBuilder.setAutoCancel(false);
            builder = notificationBuilder;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; unplugging headphones goes through the
     * full onPause, so state and notification are updated too.
     */
    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //pause audio on ACTION_AUDIO_BECOMING_NOISY
            sessionCallback.onPause();
        }
    };

    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sessionCallback.onPause();
        }
    };

    @Override
    public BrowserRoot onGetRoot(String clientPkgName, int clientUid, Bundle rootHints) {
        // Only this app's own package is given a root; other packages get null and cannot connect.
        if (TextUtils.equals(clientPkgName, getPackageName())) {
            return new BrowserRoot(getString(R.string.app_name), null);
        }

        return null;
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<android.support.v4.media.MediaBrowserCompat.MediaItem>> result) {
        // No browsable children are offered.
        result.sendResult(null);
    }

    /**
     * Returns the paused position in milliseconds, or -1 when the player is absent or not playing.
     */
    public int pause() {
        int pos = -1;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            position = mediaPlayer.getCurrentPosition();
            pos = position;
        }
        return pos;
    }

    /**
     * Reached from stop, permanent focus loss and player errors. Afterwards the player is null, so
     * repeated calls, such as the one in onDestroy, do nothing.
     */
    public void release() {
        if (mediaPlayer != null) {
            try {
                // stop() throws IllegalStateException in the idle and error states; the player is
                // released all the same, the reference dropped and the service stopped.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // nothing was loaded or the player failed: there is nothing to stop
            } finally {
                mediaPlayer.release();
                mediaPlayer = null;
                stopSelf();
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {

            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mediaPlayer != null && playing) {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                    // Resumes through the session callback, so focus is requested again and state
                    // and notification are refreshed.
                    if (!mediaPlayer.isPlaying()) if (sessionCallback != null) sessionCallback.onPlay();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:// Lost focus for an unbounded amount of time.
                release();// stop playback and clean up resources
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // Lost focus for a short time
                // Calling pause() rather than onPause leaves playing true, so a later
                // AUDIOFOCUS_GAIN resumes playback; the published state is not changed here.
                pause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // lower the volume, keep playing
                if (mediaPlayer != null && playing) {
                    mediaPlayer.setVolume(0.3f, 0.3f);
                }
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The only player for this service instance; after release() nulls it, onPlay and onSeekTo
        // skip the player.
        mediaPlayer = new MediaPlayer();

        // Keeps the CPU awake while the player runs with the screen off.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(1.0f, 1.0f);
        mediaPlayer.setOnErrorListener(
                new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true marks the error as handled, so the completion listener is
                        // not called for it.
                        release();
                        return true;
                    }
                }
        );
        mediaPlayer.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Records the end as the position and publishes a paused state, so play
                        // stays offered, then removes the notification.
                        position = mediaPlayer.getDuration();
                        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
                        builder.setActions(517); // play/pause, play and stop actions
                        builder.setState(PlaybackStateCompat.STATE_PAUSED, position, 0.0f, SystemClock.elapsedRealtime());
                        mediaSession.setPlaybackState(builder.build());
                        cancelNotification();
                    }
                }
        );

        ComponentName mediaButtonReceiver = new ComponentName(
                getApplicationContext(), MediaButtonReceiver.class);
        // The media button receiver component lets media keys reach this session through
        // MediaButtonReceiver.
        mediaSession = new MediaSessionCompat(getApplicationContext(), tag, mediaButtonReceiver, null);

        mediaSession.setCallback(sessionCallback);
        mediaSession.setActive(true);

        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setClass(this, MediaButtonReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, 0);
        // Media-button intents for this session go to MediaButtonReceiver, which forwards them to
        // this service's onStartCommand.
        mediaSession.setMediaButtonReceiver(pending);

        // Publishes the token so MediaBrowserCompat clients accepted by onGetRoot can build a
        // controller.
        setSessionToken(mediaSession.getSessionToken());

        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(becomingNoisyReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is given up and the noisy receiver removed before the player and session are
        // released.
        am.abandonAudioFocus(this);
        unregisterReceiver(becomingNoisyReceiver);
        release();

        mediaSession.release();
        // Removing the notification last leaves no controls pointing at the released session.
        cancelNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Dispatches media-button key events carried by the intent to sessionCallback, so the
        // notification's pause action reaches onPause; other intents are ignored.
        MediaButtonReceiver.handleIntent(mediaSession, intent);

        return super.onStartCommand(intent, flags, startId);
    }

    final void cancelNotification() {
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(this);
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
