/*
 * Exercises video playback under Robolectric across VidPlayback2Activity, VidPlaybackActivity and
 * a VidPlaybackService bound once per test in setUp. Each source is first registered with
 * ShadowMediaPlayer as a 60 s clip that takes 100 ms to prepare, so the tests idle past that delay
 * before checking state. On the main path the activity plays, and stopping it hands playback to
 * the service, which posts a notification whose first action toggles play and pause. The action
 * intents are replayed into the service by hand. Restarting the activity takes playback back at
 * the service's position, and destroying it releases the service.
 */
package com.exam.myvids.module.videoplayback;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;

import com.exam.myvids.R;
import com.exam.myvids.host.GraphStandIn;
import com.exam.myvids.host.MediaSessionStandIn;
import com.example.sdkgeneral.ui.CommonDialog;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VidPlayback2Activity and its hand-off to VidPlaybackService. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MediaSessionStandIn.RealMediaController.class)
public class VidPlaybackTest {
    private Application app;
    /**
     * The bound service instance itself; tests read its mediaPlayer, mediaSession and position
     * fields directly.
     */
    private VidPlaybackService service;
    /**
     * Shadow of the notification manager, used to read what the service posted under
     * NOTIFICATION_ID.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaSessionStandIn.install(app);
        service = MediaSessionStandIn.bindService(app, VidPlaybackService.class);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private ActivityController<VidPlayback2Activity> play(String data, String playedUri) {
        known(playedUri);
        ActivityController<VidPlayback2Activity> controller = Robolectric.buildActivity(VidPlayback2Activity.class,
                new Intent().setData(Uri.parse(data))).setup();
        idle(Duration.ofMillis(200));
        return controller;
    }

    private void known(String uri) {
        // MediaInfo(60000, 100) is a 60000 ms duration and a 100 ms preparation delay; the
        // unknown.xyz test relies on a source without an entry failing to be set.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(uri)),
                new ShadowMediaPlayer.MediaInfo(60000, 100));
    }

    private MediaMetadataCompat metadata() {
        return service.mediaSession.getController().getMetadata();
    }

    private static void idle(Duration duration) {
        // Advances the main looper's clock by the given time and runs every task that falls due,
        // which is how playback time passes in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static BetterVideoPlayer player(VidPlayback2Activity activity) {
        return activity.findViewById(R.id.player);
    }

    private Notification notification(String action, boolean ongoing) {
        // Reads the one notification id the service uses and checks what it shows: the first
        // action's title, whether it is ongoing, and the clip title.
        Notification n = notifications.getNotification(VidPlaybackService.NOTIFICATION_ID);
        assertEquals(action, n.actions[0].title.toString());
        // Ongoing while playing, so it cannot be swiped away; once paused the flag is cleared and
        // the delete intent becomes reachable.
        assertEquals(ongoing, (n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("clip1.mp4", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        return n;
    }

    private void press(Notification n) throws Exception {
        send(n.actions[0].actionIntent);
    }

    /** A notification's media button intent goes through MediaButtonReceiver to the service's start command. */
    private void send(PendingIntent mediaButton) throws Exception {
        mediaButton.send();
        idle(Duration.ZERO);
        Intent command;
        // Sending only records the start; the loop skips earlier recorded starts until it reaches
        // the media button one.
        do {
            command = shadowOf(app).getNextStartedService();
        } while (!Intent.ACTION_MEDIA_BUTTON.equals(command.getAction()));
        // A recorded start is not delivered to the service by itself, so the intent is passed to
        // onStartCommand with start id 1.
        service.onStartCommand(command, 0, 1);
        idle(Duration.ZERO);
    }

    @Test
    public void playsAFileAndHandsItToTheServiceInTheBackground() throws Exception {
        File file = new File(app.getFilesDir(), "clip1.mp4");
        ActivityController<VidPlayback2Activity> controller = play(file.getPath(), "file://" + file.getPath());
        BetterVideoPlayer player = player(controller.get());
        assertTrue(player.isPlaying());
        // Nothing is posted while the activity plays in the foreground.
        assertTrue(notifications.getAllNotifications().isEmpty());

        // Pausing and stopping the activity is what hands the clip to the service.
        controller.pause().stop();
        idle(Duration.ofSeconds(2));
        assertFalse(player.isPlaying());
        assertTrue(service.mediaPlayer.isPlaying());
        // While playing, the action reads MediaPause and the notification is ongoing; pressing it
        // pauses playback and flips it to MediaPlay, no longer ongoing.
        press(notification("MediaPause", true));
        assertFalse(service.mediaPlayer.isPlaying());
        press(notification("MediaPlay", false));
        assertTrue(service.mediaPlayer.isPlaying());
        idle(Duration.ofSeconds(3));

        controller.restart().resume();
        idle(Duration.ZERO);
        assertTrue(player.isPlaying());
        // The service played through the 2 s and 3 s idles, so its position is past 4000 ms, and
        // the activity's player resumes from exactly that position.
        assertTrue(service.position > 4000);
        assertEquals(service.position, player.getCurrentPosition());
        assertFalse(service.mediaPlayer.isPlaying());
        // Taking playback back pauses the service's player and removes the notification.
        assertTrue(notifications.getAllNotifications().isEmpty());

        controller.pause().stop().destroy();
        idle(Duration.ZERO);
        // Destroying the activity releases the service's player, and the service stops itself.
        assertNull(service.mediaPlayer);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void swipingThePausedNotificationAwayStopsTheService() throws Exception {
        File file = new File(app.getFilesDir(), "clip1.mp4");
        play(file.getPath(), "file://" + file.getPath()).pause().stop();
        idle(Duration.ofSeconds(2));
        press(notification("MediaPause", true));
        // The delete intent, sent when the paused notification is swiped, takes the same
        // media-button route and ends the service just as destroying the activity does.
        send(notification("MediaPlay", false).deleteIntent);
        assertNull(service.mediaPlayer);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void playsAUrlOfTheGraphStandIn() {
        // The same URL is both opened and registered, since a network URL is not converted the way
        // a bare path is.
        String url = GraphStandIn.start() + "/files/clip1.mp4";
        ActivityController<VidPlayback2Activity> controller = play(url, url);
        assertTrue(player(controller.get()).isPlaying());
        // Here pausing alone, without stop, hands playback to the service within 1 s.
        controller.pause();
        idle(Duration.ofSeconds(1));
        assertTrue(service.mediaPlayer.isPlaying());
        notification("MediaPause", true);
    }

    @Test
    public void rotatesAndShowsTheGuideOnce() {
        VidPlayback2Activity activity = play("/sdcard/clip1.mp4", "file:///sdcard/clip1.mp4").get();
        View guide = activity.findViewById(R.id.guide);
        // The guide shows on the first play, and the rotate button stays hidden until the player
        // is tapped.
        assertEquals(View.VISIBLE, guide.getVisibility());
        View rotate = activity.findViewById(R.id.image_button_rotate);
        assertEquals(View.GONE, rotate.getVisibility());
        player(activity).performClick();
        assertEquals(View.VISIBLE, rotate.getVisibility());
        rotate.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.findViewById(R.id.image_button_close).performClick();
        assertEquals(View.GONE, guide.getVisibility());

        // A new activity no longer shows the guide, so closing it is remembered beyond the
        // activity that showed it.
        activity = play("/sdcard/clip1.mp4", "file:///sdcard/clip1.mp4").get();
        assertEquals(View.GONE, activity.findViewById(R.id.guide).getVisibility());
    }

    @Test
    public void aSourceThatCannotBeSetShowsTheErrorDialog() {
        // No media info is registered for this source, so setting it fails and the activity shows
        // CommonDialog; its negative button finishes the activity.
        VidPlayback2Activity activity = Robolectric.buildActivity(VidPlayback2Activity.class,
                new Intent().setData(Uri.parse("/sdcard/unknown.xyz"))).setup().get();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_negative).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theVideoViewScreenHandsAContentLinkWholeToTheService() {
        String content = "content://media/external/video/media/7";
        known(content);
        Robolectric.buildActivity(VidPlaybackActivity.class, new Intent().setData(Uri.parse(content))).setup();
        idle(Duration.ofMillis(200));
        // The duration comes from the media info registered under the exact content URI, so the
        // service received the link unchanged.
        assertEquals(60000, metadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
    }

    @Test
    public void playsASecondItemAndReleasesThePlayerWhenDestroyed() {
        // Captured before playing so the same object can still be checked after the service drops
        // its reference.
        MediaPlayer player = service.mediaPlayer;
        // EMULATE makes the shadow player treat a call in a forbidden state as a real player would
        // rather than ignoring it, so switching items on one player is checked for order.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        MediaControllerCompat.TransportControls controls = service.mediaSession.getController().getTransportControls();
        // Each item is played by media id through the session's controls on the same player, and
        // the metadata title follows the item.
        for (String name : new String[]{"clip1.mp4", "clip2.mp4"}) {
            String uri = "file://" + new File(app.getFilesDir(), name).getPath();
            known(uri);
            controls.playFromMediaId(uri, null);
            idle(Duration.ZERO);
            assertEquals(name, metadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        }
        controls.play();
        idle(Duration.ZERO);
        assertTrue(player.isPlaying());

        service.onDestroy();
        assertNull(service.mediaPlayer);
        // END is the state of a released MediaPlayer, so onDestroy released the player as well as
        // clearing the field.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
