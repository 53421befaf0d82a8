/*
 * Drives the messaging service's onMessageReceived with hand-built data maps and checks what it
 * leaves behind: values in the "ads", "update" and "promote" preference files, and notifications
 * held by the NotificationManager. A new service is set up before each test, and send turns
 * alternating key and value strings into a RemoteMessage. Preferences are kept for the whole of a
 * test, so a later send in the same test is checked against what an earlier one stored. A
 * message's data_type picks the branch that runs, and a message without one leaves the checked
 * values as they were.
 */
package com.exam.myvids.firebase.msg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.exam.myvids.R;
import com.exam.myvids.helper.PromotePrefs;
import com.exam.myvids.module.login.LoginActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Created through Robolectric's service lifecycle, so onCreate has already run before any
     * message arrives.
     */
    private MyFirebaseMessagingService service;
    private Context context;
    /**
     * Robolectric's shadow of this manager keeps posted notifications by id, which is how the
     * tests find them after a send.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() {
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        context = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Arguments are read in key, value pairs: send("a", "1", "b", "2") gives {a=1, b=2}. An odd
     * count throws ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its
     * later value because HashMap.put replaces.
     */
    private void send(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        // The builder needs a destination string, but the assertions only look at the data map.
        service.onMessageReceived(new RemoteMessage.Builder("push@fcm").setData(data).build());
    }

    /**
     * Reads the same named preference file the service writes, so the test sees exactly what was
     * stored.
     */
    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void adsMessageStoresSwitchesAndStopsAtNonNumericMax() {
        // The message's keys map to stored keys with a "pref_key_" prefix, except admob_enable,
        // which is stored as "pref_key_admob".
        send("data_type", "ads", "admob_enable", "true", "admob_banner_1", "true", "admob_banner_2", "false",
                "admob_inter_1", "true", "admob_inter_2", "false", "admob_inter_1_max", "2",
                "admob_inter_2_max", "5", "inter_interval", "45");
        SharedPreferences ads = prefs("com.exam.myvids.ads");
        assertTrue(ads.getBoolean("pref_key_admob", false));
        assertTrue(ads.getBoolean("pref_key_admob_banner_1", false));
        // A default of true is passed wherever false is expected, so a missing key fails the check
        // instead of passing by accident.
        assertFalse(ads.getBoolean("pref_key_admob_banner_2", true));
        assertFalse(ads.getBoolean("pref_key_admob_inter_2", true));
        assertEquals(2, ads.getInt("pref_key_admob_inter_1_max", 0));
        assertEquals(5, ads.getInt("pref_key_admob_inter_2_max", 0));
        // The interval is stored as a long, so it is read with getLong rather than getInt.
        assertEquals(45L, ads.getLong("pref_key_inter_interval", 0L));

        // A non-numeric max throws after the switches before it are written.
        assertThrows(NumberFormatException.class, () -> send("data_type", "ads", "admob_enable", "false",
                "admob_inter_2", "true", "admob_inter_1_max", "many", "admob_inter_2_max", "9",
                "inter_interval", "99"));
        assertFalse(ads.getBoolean("pref_key_admob", true));
        assertTrue(ads.getBoolean("pref_key_admob_inter_2", false));
        // The values sent after the bad one ("9" and "99") are not stored, so the 2, 5 and 45 from
        // the first message remain.
        assertEquals(2, ads.getInt("pref_key_admob_inter_1_max", 0));
        assertEquals(5, ads.getInt("pref_key_admob_inter_2_max", 0));
        assertEquals(45L, ads.getLong("pref_key_inter_interval", 0L));
    }

    @Test
    public void updateMessageStoresItsFieldsAndAnUntypedMessageIsIgnored() {
        // version_code arrives as the string "40" and is stored as an int. The three flags arrive
        // as "true" and "false" strings and are stored as booleans.
        send("data_type", "update", "app_id", "com.exam.myvids", "title", "New version", "version_code", "40",
                "version_name", "4.0", "msg_short", "Faster lists", "msg_long", "Faster lists and fixes",
                "image_small", "http://127.0.0.1/s.png", "image_big", "http://127.0.0.1/b.png",
                "important", "true", "show_in_app", "false", "show_notification", "true");
        SharedPreferences update = prefs("com.exam.myvids.update");
        assertEquals("com.exam.myvids", update.getString("pref_key_app_id", ""));
        assertEquals("New version", update.getString("pref_key_title", ""));
        assertEquals(40, update.getInt("pref_key_version_code", 0));
        assertEquals("4.0", update.getString("pref_key_version_name", ""));
        assertEquals("Faster lists", update.getString("pref_key_msg_short", ""));
        assertEquals("Faster lists and fixes", update.getString("pref_key_msg_long", ""));
        assertEquals("http://127.0.0.1/s.png", update.getString("pref_key_image_small", ""));
        assertEquals("http://127.0.0.1/b.png", update.getString("pref_key_image_big", ""));
        assertTrue(update.getBoolean("pref_key_important", false));
        assertFalse(update.getBoolean("pref_key_show_in_app", true));
        assertTrue(update.getBoolean("pref_key_show_notification", false));

        // With no data_type this message changes nothing, so the stored title is still the one
        // from the update message.
        send("title", "No type");
        assertEquals("New version", update.getString("pref_key_title", ""));
    }

    @Test
    public void promoteForThisAppPostsNotificationOpeningLogin() {
        send("data_type", "promote", "app_id", "com.exam.myvids", "show_notification", "true",
                "show_in_background", "true", "show_in_foreground", "true", "image_small", "",
                "image_big", "", "title", "Try the gallery", "msg_short", "Now with folders");

        // This app's own promotion is posted under id 101. Promotions of other apps use id 100, as
        // the next test shows.
        Notification n = shadowOf(notifications).getNotification(101);
        assertEquals("Try the gallery", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Now with folders", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
        // FLAG_AUTO_CANCEL clears the notification when it is tapped.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The PendingIntent's shadow keeps the Intent it wraps, so the test can check which screen
        // a tap would open.
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        // Nothing is stored for this app's own promotion.
        assertEquals("", PromotePrefs.getAppId(context));

        // Not shown when the message asks for no notification.
        notifications.cancelAll();
        // cancelAll empties the manager first, so a null at id 101 can only mean this send posted
        // nothing.
        send("data_type", "promote", "app_id", "com.exam.myvids", "show_notification", "false",
                "show_in_background", "true", "show_in_foreground", "true", "title", "t", "msg_short", "m");
        assertNull(shadowOf(notifications).getNotification(101));
    }

    @Test
    public void promoteForMissingAppStoresItAndOpensItsStorePage() {
        send("data_type", "promote", "app_id", "com.other.player", "promote_id", "p7",
                "show_notification", "true", "title", "Other Player", "msg_short", "Plays anything",
                "msg_long", "Plays anything, anywhere", "image_small", "", "image_big", "");

        // For another app, the promotion's fields are saved through PromotePrefs, and the
        // promote_id is saved in the "promote" file.
        assertEquals("com.other.player", PromotePrefs.getAppId(context));
        assertEquals("Other Player", PromotePrefs.getTitle(context));
        assertEquals("Plays anything", PromotePrefs.getShortMessage(context));
        assertEquals("p7", prefs("com.exam.myvids.promote").getString("pref_key_promote_id", ""));
        // A positive promote time shows a timestamp was recorded together with the fields. The
        // repeat check below depends on it.
        assertTrue(PromotePrefs.getPromoteTime(context) > 0);
        Notification n = shadowOf(notifications).getNotification(100);
        assertEquals("Other Player", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Other apps' promotions use the promote_icon drawable instead of the launcher icon.
        assertEquals(R.drawable.promote_icon, n.getSmallIcon().getResId());
        PendingIntent pi = n.contentIntent;
        Intent opened = shadowOf(pi).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.other.player", opened.getDataString());

        // The same promotion again within two days is neither stored nor shown again.
        notifications.cancelAll();
        // Same app_id and promote_id as before, but a new title, so the unchanged stored title
        // proves nothing was rewritten.
        send("data_type", "promote", "app_id", "com.other.player", "promote_id", "p7",
                "show_notification", "true", "title", "Changed", "msg_short", "x");
        assertEquals("Other Player", PromotePrefs.getTitle(context));
        assertNull(shadowOf(notifications).getNotification(100));

        // An installed app is never promoted.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed.app";
        // Registering the package with the shadow PackageManager makes the service see it as
        // installed.
        shadowOf(context.getPackageManager()).installPackage(installed);
        send("data_type", "promote", "app_id", "com.installed.app", "promote_id", "p8",
                "show_notification", "true", "title", "Installed", "msg_short", "y");
        // The stored app id is still the earlier promotion's, so the installed app's message was
        // not saved.
        assertEquals("com.other.player", PromotePrefs.getAppId(context));
        assertNull(shadowOf(notifications).getNotification(100));
    }
}
