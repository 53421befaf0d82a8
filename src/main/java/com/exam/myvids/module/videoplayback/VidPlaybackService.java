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
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.b.af;
import android.support.v4.b.an;
import android.support.v4.media.e;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.m;
import android.support.v7.app.p;
import android.text.TextUtils;

import com.exam.myvids.R;
import com.example.sdkgeneral.util.FileUtil;
import com.example.sdkgeneral.util.NetworkUtil2;
import com.example.sdkgeneral.util.VideoThumbnailUtil;

import java.util.List;

public class VidPlaybackService extends e
        implements AudioManager.OnAudioFocusChangeListener {

    public static final String tag = VidPlaybackService.class.getSimpleName();

    MediaPlayer mediaPlayer;

    int position;

    boolean playing;

    android.support.v4.media.session.e mediaSession;

    private Bitmap albumArt;

    private String currentUri;
    private android.support.v4.media.session.e.a_2 sessionCallback = new android.support.v4.media.session.e.a_2() {

        @Override
        public final void a(String action) {
            // Any other custom action is ignored.
            if ("com.exam.myvids.CLEAR_PLAYBACK_NOTIFICATION".equals(action)) {
                cancelNotification();
            }
        }

        @Override
        public final void a() {
            super.a();
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // If focus is denied, nothing changes: no state, no notification, and playback is not
            // started.
            int rst = am.requestAudioFocus(VidPlaybackService.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (rst == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                m.a_2 builder = new m.a_2();
                // 514 is the bit sum 512 + 2; adding an action means OR-ing its PlaybackState flag
                // into this value.
                builder.a = 514; // play/pause and pause actions
                builder.a(3, position, 0.0f, SystemClock.elapsedRealtime());
                m rst2 = builder.a();
                mediaSession.a.a(rst2);

                {
                    p.b_2 builder2 = buildNotification(mediaSession);
                    if (builder2 != null) {
                        p.h mediaStyle = new p.h();
                        mediaStyle.a = new int[]{0};
                        mediaStyle.b = mediaSession.a();
                        builder2.a(mediaStyle);
                        af.a_2 prev = new af.a_2(android.R.drawable.ic_media_pause, "MediaPause", MediaButtonReceiver.a(
                                VidPlaybackService.this, PlaybackState.ACTION_PAUSE));
                        builder2.a(prev);
                        builder2.a(2, true);
                        af.d_2 b = builder2.a(System.currentTimeMillis() - mediaSession.b.a.b().b).a(R.drawable.icon_cd);
                        b.k = true;
                        b.l = true;
                        Notification notification = builder2.a();
                        an.a(VidPlaybackService.this).a(notification);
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
        public final void b() {
            super.b();
            // pause() runs first so that position holds the current playback point before it is
            // published. If nothing was playing, the last stored position is reported instead.
            pause();
            m.a_2 builder = new m.a_2();
            // 516 is the bit sum 512 + 4.
            builder.a = 516; // play/pause and play actions
            builder.a(2, position, 0.0f, SystemClock.elapsedRealtime());
            m playbackstate = builder.a();
            mediaSession.a.a(playbackstate);

            {
                p.b_2 builder2 = buildNotification(mediaSession);
                if (builder2 != null) {
                    p.h mediaStyle = new p.h();
                    mediaStyle.a = new int[]{0};
                    mediaStyle.b = mediaSession.a();
                    builder2.a(mediaStyle);
                    af.a_2 prev = new af.a_2(android.R.drawable.ic_media_play, "MediaPlay", MediaButtonReceiver.a(
                            VidPlaybackService.this, PlaybackState.ACTION_PLAY));
                    builder2.a(prev);
                    builder2.a(2, false);
                    af.d_2 b = builder2.a(0L).a(R.drawable.icon_cd);
                    b.k = false;
                    b.l = false;
                    Notification notification = builder2.a();
                    an.a(VidPlaybackService.this).a(notification);
                }
            }
            playing = false;
        }

        @Override
        public final void a(long pos) {
            super.a(pos);
            // The cast keeps only the low 32 bits, so seek targets must fit in an int; in
            // milliseconds that limit is about 24.8 days.
            int position = (int) pos;
            // With no player, the seek is dropped and the stored position is left unchanged.
            if (mediaPlayer != null) {
                VidPlaybackService.this.position = position;
                mediaPlayer.seekTo(position);
            }
        }

        @Override
        public final void a(String mediaId, Bundle extras) {
            super.a(mediaId, extras);
            try {
                // currentUri is assigned before the player is touched, so it holds the new id even
                // when preparing or reading the thumbnail fails.
                currentUri = mediaId;
                if (!TextUtils.isEmpty(currentUri)) {
                    mediaPlayer.setDataSource(VidPlaybackService.this,
                            Uri.parse(currentUri));
                    // prepare() blocks until the source is ready. It must run before getDuration()
                    // below, which needs a prepared player.
                    mediaPlayer.prepare();

                    String name;
                    // Only the file scheme is read as a local path; content and any other scheme
                    // take the second branch.
                    if (currentUri.startsWith("file://")) {
                        // createVideoThumbnail can return null, in which case the session gets no
                        // album art.
                        albumArt = ThumbnailUtils.createVideoThumbnail(Uri.parse(currentUri).getPath(),
                                MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                        name = FileUtil.getFileName(Uri.parse(currentUri).getPath());
                    } else {
                        albumArt = VideoThumbnailUtil.extractFrame(currentUri);
                        name = NetworkUtil2.getFileNameFromUrl(currentUri);
                    }

                    {
                        android.support.v4.media.session.e session = mediaSession;
                        android.support.v4.media.j.a_2 builder = new android.support.v4.media.j.a_2();
                        // Each key must be registered with the value type that is put
                        if (android.support.v4.media.j.a.containsKey("android.media.metadata.TITLE")
                                && android.support.v4.media.j.a.get("android.media.metadata.TITLE").intValue() != 1) {
                            throw new IllegalArgumentException("The " + "android.media.metadata.TITLE"
                                    + " key cannot be used to put a String");
                        }
                        // A type mismatch throws IllegalArgumentException, which the catch below
                        // swallows, so no metadata is published for this item.
                        builder.a.putCharSequence("android.media.metadata.TITLE", name);
                        long value = mediaPlayer.getDuration();
                        if (android.support.v4.media.j.a.containsKey("android.media.metadata.DURATION")
                                && android.support.v4.media.j.a.get("android.media.metadata.DURATION").intValue() != 0) {
                            throw new IllegalArgumentException("The " + "android.media.metadata.DURATION"
                                    + " key cannot be used to put a long");
                        }
                        builder.a.putLong("android.media.metadata.DURATION", value);
                        android.support.v4.media.j metadata = builder.a("android.media.metadata.ALBUM_ART", albumArt).a();
                        session.a.a(metadata);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        public final void c() {
            super.c();
            release();
        }

        @Override
        public final boolean a(Intent mediaButtonIntent) {
            return super.a(mediaButtonIntent);
        }
    };

    /**
     * Any exception while building is printed and null is returned, and both callers then post no
     * notification.
     */
    private p.b_2 buildNotification(android.support.v4.media.session.e mediaSession) {
        p.b_2 builder = null;
        try {
            android.support.v4.media.session.c_2 controller = mediaSession.b;
            android.support.v4.media.j metadata = controller.a.c();
            if (metadata.g == null) {
                // Build the description from the metadata once and cache it
                String mediaId = metadata.b("android.media.metadata.MEDIA_ID");
                // Slots that find no text stay null.
                CharSequence[] texts = new CharSequence[3];
                CharSequence displayTitle = metadata.a("android.media.metadata.DISPLAY_TITLE");
                if (!TextUtils.isEmpty(displayTitle)) {
                    texts[0] = displayTitle;
                    texts[1] = metadata.a("android.media.metadata.DISPLAY_SUBTITLE");
                    texts[2] = metadata.a("android.media.metadata.DISPLAY_DESCRIPTION");
                } else {
                    // Take the first non-empty texts of the preferred keys
                    int keyIndex = 0;
                    int textIndex = 0;
                    // Stops after three texts or when the keys run out. Empty values are skipped,
                    // so later keys move up: if only the second key has text, it fills slot 0.
                    while (textIndex < 3 && keyIndex < android.support.v4.media.j.b.length) {
                        CharSequence text = metadata.a(android.support.v4.media.j.b[keyIndex++]);
                        if (!TextUtils.isEmpty(text)) {
                            texts[textIndex++] = text;
                        }
                    }
                }
                Bitmap icon = null;
                // The first non-null bitmap in key order wins.
                for (String key : android.support.v4.media.j.c) {
                    icon = metadata.d(key);
                    if (icon != null) {
                        break;
                    }
                }
                Uri iconUri = null;
                for (String key : android.support.v4.media.j.d) {
                    String value = metadata.b(key);
                    if (!TextUtils.isEmpty(value)) {
                        iconUri = Uri.parse(value);
                        break;
                    }
                }
                String mediaUriString = metadata.b("android.media.metadata.MEDIA_URI");
                Uri mediaUri = !TextUtils.isEmpty(mediaUriString) ? Uri.parse(mediaUriString) : null;
                android.support.v4.media.i.a_2 descrBuilder = new android.support.v4.media.i.a_2();
                descrBuilder.a = mediaId;
                descrBuilder.b = texts[0];
                descrBuilder.c = texts[1];
                descrBuilder.d = texts[2];
                descrBuilder.e = icon;
                descrBuilder.f = iconUri;
                descrBuilder.h = mediaUri;
                // The folder type is copied into the extras only when the metadata holds that key.
                if (metadata.e.containsKey("android.media.metadata.BT_FOLDER_TYPE")) {
                    Bundle extras = new Bundle();
                    extras.putLong("android.media.extra.BT_FOLDER_TYPE",
                            metadata.c("android.media.metadata.BT_FOLDER_TYPE"));
                    descrBuilder.g = extras;
                }
                metadata.g = descrBuilder.a();
            }
            android.support.v4.media.i descr = metadata.g;
            p.b_2 notificationBuilder = new p.b_2(this);
            af.d_2 builder2 = notificationBuilder.a(descr.b)
                    .b(descr.c)
                    .c(descr.d);
            builder2.g = descr.e;
            builder2.d = controller.a.d();
            af.d_2 b = builder2.a(MediaButtonReceiver.a(this, PlaybackState.ACTION_STOP));
            b.A = 1;
            b.a(false);
            builder = notificationBuilder;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //pause audio on ACTION_AUDIO_BECOMING_NOISY
            sessionCallback.b();
        }
    };

    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sessionCallback.b();
        }
    };

    @Override
    public e.a_2 a(String clientPkgName) {
        // Only this app's own package is accepted; any other caller gets null.
        if (TextUtils.equals(clientPkgName, getPackageName())) {
            return new e.a_2(getString(R.string.app_name));
        }

        return null;
    }

    @Override
    public void a(e.h<List<android.support.v4.media.a_2.i>> result) {
        result.a();
    }

    /**
     * Returns the paused position in milliseconds, or -1 when there is no player or it was not
     * playing.
     */
    public int pause() {
        int pos = -1;
        // The playing flag is not cleared here. That lets a later focus gain resume after a
        // transient loss.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            position = mediaPlayer.getCurrentPosition();
            pos = position;
        }
        return pos;
    }

    public void release() {
        if (mediaPlayer != null) {
            try {
                // stop() throws IllegalStateException in some player states; the finally block
                // still drops the reference and stops the service.
                mediaPlayer.stop();
                mediaPlayer.release();
            } finally {
                // After this, later calls to release() do nothing, because the player is null.
                mediaPlayer = null;
                stopSelf();
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {

            // Resumes only if playback was wanted, and first restores full volume after ducking.
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mediaPlayer != null && playing) {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                    if (!mediaPlayer.isPlaying()) if (sessionCallback != null) sessionCallback.a();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:// Lost focus for an unbounded amount of time.
                // A permanent loss tears down the player and ends the service rather than pausing.
                release();// stop playback and clean up resources
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // Lost focus for a short time
                // Pauses but keeps playing true, so the next AUDIOFOCUS_GAIN restarts playback.
                pause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // lower the volume, keep playing
                if (mediaPlayer != null && playing) {
                    // Ducked to 30% volume; AUDIOFOCUS_GAIN sets it back to 1.0.
                    mediaPlayer.setVolume(0.3f, 0.3f);
                }
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();

        // setWakeMode needs the WAKE_LOCK permission, so the CPU keeps running while the screen is
        // off.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(1.0f, 1.0f);
        mediaPlayer.setOnErrorListener(
                new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call the completion listener.
                        release();
                        return true;
                    }
                }
        );
        mediaPlayer.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // At the end of the track, the reported position is set to the full
                        // duration.
                        position = mediaPlayer.getDuration();
                        m.a_2 builder = new m.a_2();
                        builder.a = 516; // play/pause and play actions
                        builder.a(2, position, 0.0f, SystemClock.elapsedRealtime());
                        m playbackstate = builder.a();
                        mediaSession.a.a(playbackstate);
                        cancelNotification();
                    }
                }
        );

        ComponentName mediaButtonReceiver = new ComponentName(
                getApplicationContext(), MediaButtonReceiver.class);
        mediaSession = new android.support.v4.media.session.e(getApplicationContext(), tag, mediaButtonReceiver);

        mediaSession.a(sessionCallback);
        mediaSession.a.a();

        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setClass(this, MediaButtonReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, 0);
        mediaSession.a.a(pending);

        android.support.v4.media.session.e.g mSessionToken = mediaSession.a();
        // The token can be assigned only once; if one is already held, this throws.
        if (mSessionToken == null) {
            throw new IllegalArgumentException("Session token may not be null.");
        }
        if (f != null) {
            throw new IllegalStateException("The session token has already been set.");
        }
        f = mSessionToken;

        b.a(mSessionToken);

        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Registered here and unregistered in onDestroy. The two must stay paired, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(becomingNoisyReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(this);
        unregisterReceiver(becomingNoisyReceiver);

        mediaSession.a.b();
        cancelNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Hands media button intents delivered to the service over to the session.
        MediaButtonReceiver.a(mediaSession, intent);

        return super.onStartCommand(intent, flags, startId);
    }

    final void cancelNotification() {
        an notificationManager =
                an.a(this);
        an.d.a(notificationManager.c);

        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
            an.a_2 cancelTask = new an.a_2(notificationManager.b.getPackageName());
            notificationManager.a(cancelTask);
        }
    }
}
