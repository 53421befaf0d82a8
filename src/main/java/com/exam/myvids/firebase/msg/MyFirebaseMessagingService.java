/*
 * Handles incoming Firebase Cloud Messaging messages and acts only on the data payload, routing it
 * by its data_type field. An "ads" message stores ad switches, per-slot limits and an interval in
 * the ads preferences file, and an "update" message stores update details in the update file. A
 * "promote" message naming this app shows a notification that opens LoginActivity, subject to its
 * background and foreground flags. A "promote" message naming another app that is not installed is
 * stored in the promote file, but only if it is new or due again, and it can then show a
 * notification that links to that app's market page. Every value is committed on its own, so
 * values already written stay saved when a later parse throws.
 */
package com.exam.myvids.firebase.msg;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;

import com.exam.myvids.R;
import com.exam.myvids.helper.NotificationHelper;
import com.exam.myvids.helper.PromotePrefs;
import com.exam.myvids.module.login.LoginActivity;
import com.example.sdkgeneral.util.AppInstallUtil;
import com.example.sdkgeneral.util.AppUtil;
import com.example.sdkgeneral.util.BitmapUtil;
import com.example.sdkgeneral.util.DateUtil;
import com.example.sdkgeneral.util.LogUtil;
import com.example.sdkgeneral.util.TimeSuffixUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * The notification payload is only logged. A message without data fields does nothing beyond
     * the logging.
     */
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtil.logDebug(TAG, "From: " + remoteMessage.getFrom());


        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            LogUtil.logDebug(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogUtil.logDebug(TAG, "Data Payload: " + remoteMessage.getData().toString());

            // A missing or unknown data_type matches none of the branches below, so such a message
            // is only logged.
            String dataType = remoteMessage.getData().get("data_type");
            if ("ads".equals(dataType)) {
                // admob_enable
                Map<String, String> data = remoteMessage.getData();
                // Boolean.parseBoolean gives true only for "true" in any letter case, so a missing
                // key or any other text stores false.
                String admobEnableStr = data.get("admob_enable");
                boolean admobEnable = Boolean.parseBoolean(admobEnableStr);
                // Each setting opens the same ads file again and commits synchronously before the
                // next key is parsed.
                getSharedPreferences("com.exam.myvids.ads", Context.MODE_PRIVATE)
                        .edit().putBoolean("pref_key_admob", admobEnable).commit();

                // admob_banner_1
                String admobBanner1Str = data.get("admob_banner_1");
                boolean admobBanner1 = Boolean.parseBoolean(admobBanner1Str);
                getSharedPreferences("com.exam.myvids.ads", Context.MODE_PRIVATE)
                        .edit().putBoolean("pref_key_admob_banner_1", admobBanner1).commit();

                // admob_banner_2
                String admobBanner2Str = data.get("admob_banner_2");
                boolean admobBanner2 = Boolean.parseBoolean(admobBanner2Str);
                getSharedPreferences("com.exam.myvids.ads", Context.MODE_PRIVATE)
                        .edit().putBoolean("pref_key_admob_banner_2", admobBanner2).commit();

                // admob_inter_1
                String admobInter1Str = data.get("admob_inter_1");
                boolean admobInter1 = Boolean.parseBoolean(admobInter1Str);
                getSharedPreferences("com.exam.myvids.ads", Context.MODE_PRIVATE)
                        .edit().putBoolean("pref_key_admob_inter_1", admobInter1).commit();

                // admob_inter_2
                String admobInter2Str = data.get("admob_inter_2");
                boolean admobInter2 = Boolean.parseBoolean(admobInter2Str);
                getSharedPreferences("com.exam.myvids.ads", Context.MODE_PRIVATE)
                        .edit().putBoolean("pref_key_admob_inter_2", admobInter2).commit();

                // admob_inter_1_max
                String admobInter1MaxStr = data.get("admob_inter_1_max");
                // Integer.parseInt throws NumberFormatException for a missing or non-numeric
                // value. Nothing here catches it, so the max values and the interval that follow
                // are then not written.
                int admobInter1Max = Integer.parseInt(admobInter1MaxStr);
                getSharedPreferences("com.exam.myvids.ads", Context.MODE_PRIVATE)
                        .edit().putInt("pref_key_admob_inter_1_max", admobInter1Max).commit();

                // admob_inter_2_max
                String admobInter2MaxStr = data.get("admob_inter_2_max");
                int admobInter2Max = Integer.parseInt(admobInter2MaxStr);
                getSharedPreferences("com.exam.myvids.ads", Context.MODE_PRIVATE)
                        .edit().putInt("pref_key_admob_inter_2_max", admobInter2Max).commit();

                // inter_interval
                String interIntervalStr = data.get("inter_interval");
                // Parsed as a long, so values beyond the int range are accepted. A missing value
                // throws like the parseInt calls above.
                long interInterval = Long.parseLong(interIntervalStr);
                getSharedPreferences("com.exam.myvids.ads", Context.MODE_PRIVATE)
                        .edit().putLong("pref_key_inter_interval", interInterval).commit();
            } else if ("update".equals(dataType)) {
                // String fields are stored as they arrive. Passing null to putString removes the
                // key, so a field missing from the message clears any value stored before.
                Map<String, String> data = remoteMessage.getData();
                String appId = data.get("app_id");
                getSharedPreferences("com.exam.myvids.update", Context.MODE_PRIVATE)
                        .edit().putString("pref_key_app_id", appId).commit();
                String title = data.get("title");
                getSharedPreferences("com.exam.myvids.update", Context.MODE_PRIVATE)
                        .edit().putString("pref_key_title", title).commit();
                String versionCodeStr = data.get("version_code");
                // A missing or non-numeric version_code throws here, after app_id and title are
                // already committed, and the remaining update fields are left as they were.
                int versionCode = Integer.parseInt(versionCodeStr);
                getSharedPreferences("com.exam.myvids.update", Context.MODE_PRIVATE)
                        .edit().putInt("pref_key_version_code", versionCode).commit();
                String versionName = data.get("version_name");
                getSharedPreferences("com.exam.myvids.update", Context.MODE_PRIVATE)
                        .edit().putString("pref_key_version_name", versionName).commit();
                String msgShort = data.get("msg_short");
                getSharedPreferences("com.exam.myvids.update", Context.MODE_PRIVATE)
                        .edit().putString("pref_key_msg_short", msgShort).commit();
                String msgLong = data.get("msg_long");
                getSharedPreferences("com.exam.myvids.update", Context.MODE_PRIVATE)
                        .edit().putString("pref_key_msg_long", msgLong).commit();
                String imageSmall = data.get("image_small");
                getSharedPreferences("com.exam.myvids.update", Context.MODE_PRIVATE)
                        .edit().putString("pref_key_image_small", imageSmall).commit();
                String imageBig = data.get("image_big");
                getSharedPreferences("com.exam.myvids.update", Context.MODE_PRIVATE)
                        .edit().putString("pref_key_image_big", imageBig).commit();
                String importantStr = data.get("important");
                // The three update flags follow the same parsing rule: anything but "true" stores
                // false.
                boolean important = Boolean.parseBoolean(importantStr);
                getSharedPreferences("com.exam.myvids.update", Context.MODE_PRIVATE)
                        .edit().putBoolean("pref_key_important", important).commit();
                String showInAppStr = data.get("show_in_app");
                boolean showInApp = Boolean.parseBoolean(showInAppStr);
                getSharedPreferences("com.exam.myvids.update", Context.MODE_PRIVATE)
                        .edit().putBoolean("pref_key_show_in_app", showInApp).commit();
                String showNotificationStr = data.get("show_notification");
                boolean showNotification = Boolean.parseBoolean(showNotificationStr);
                getSharedPreferences("com.exam.myvids.update", Context.MODE_PRIVATE)
                        .edit().putBoolean("pref_key_show_notification", showNotification).commit();
            } else if ("promote".equals(dataType)) {
                // A promote message without app_id leaves this null, and the equals call below
                // then throws NullPointerException.
                String appId = remoteMessage.getData().get("app_id");

                // Check app id
                if (appId.equals("com.exam.myvids")) {
                    String showNotificationStr = remoteMessage.getData().get("show_notification");
                    String showInBackgroundStr = remoteMessage.getData().get("show_in_background");
                    String showInForegroundStr = remoteMessage.getData().get("show_in_foreground");
                    String imageSmall = remoteMessage.getData().get("image_small");
                    String imageBig = remoteMessage.getData().get("image_big");
                    String title = remoteMessage.getData().get("title");
                    String msgShort = remoteMessage.getData().get("msg_short");

                    boolean showNotification = Boolean.parseBoolean(showNotificationStr);
                    boolean showInBackground = Boolean.parseBoolean(showInBackgroundStr);
                    boolean showInForeground = Boolean.parseBoolean(showInForegroundStr);
                    // The timestamp is taken once, before the images are downloaded, and is shown
                    // as the notification time.
                    long time = DateUtil.now().getTime();
                    if (showNotification) {
                        // Shown when the app is in the background and show_in_background is true,
                        // or when it is in the foreground and show_in_foreground is true. For
                        // example, with the app in the foreground and show_in_foreground set to
                        // "false", nothing is shown.
                        if ((AppUtil.isAppInBackground(this) == true && showInBackground == true) ||
                                (AppUtil.isAppInBackground(this) == false && showInForeground == true)) {
                            Intent intent = new Intent(MyFirebaseMessagingService.this,
                                    LoginActivity.class);

                            // The request code comes from TimeSuffixUtil. FLAG_UPDATE_CURRENT
                            // updates a matching pending intent that already exists instead of
                            // creating another one.
                            PendingIntent contentIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this,
                                    TimeSuffixUtil.getTimeSuffix(),
                                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

                            // Both images are downloaded on the thread that delivered the message,
                            // before anything is shown.
                            Bitmap bmpIcon = BitmapUtil.downloadBitmap(imageSmall);
                            Bitmap bmpPicture = BitmapUtil.downloadBitmap(imageBig);
                            // Without a big picture, the plain notification with only the icon is
                            // used.
                            if (bmpPicture != null) {
                                // Notification id 101 keeps notifications about this app apart
                                // from other-app promotions, which use 100. A newer notification
                                // with the same id replaces the one before it.
                                NotificationHelper.showPictureNotification(MyFirebaseMessagingService.this,
                                        bmpPicture,
                                        bmpIcon,
                                        R.drawable.ic_launcher,
                                        title,
                                        msgShort,
                                        time, contentIntent,
                                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                                        101);
                            } else {
                                NotificationHelper.showNotification(MyFirebaseMessagingService.this,
                                        bmpIcon,
                                        R.drawable.ic_launcher,
                                        title,
                                        msgShort,
                                        time, contentIntent,
                                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                                        101);
                            }
                        }
                    }
                } else {
                    // Read value
                    long promotedTime = PromotePrefs.getPromoteTime(MyFirebaseMessagingService.this);
                    // The previous promotion's read time defaults to 0, which the checks below
                    // treat as never read.
                    long readTime = getSharedPreferences("com.exam.myvids.promote",
                            MODE_PRIVATE).getLong("pref_key_read_time", 0);
                    // Read before the overwrite below, but not used afterwards in this method.
                    String appIdInPreference = PromotePrefs.getAppId(MyFirebaseMessagingService.this);
                    String promoteId = getSharedPreferences("com.exam.myvids.promote", MODE_PRIVATE)
                            .getString("pref_key_promote_id", "");
                    // A message without promote_id leaves this null, and the equals call below
                    // then throws NullPointerException.
                    String promoteIdNew = remoteMessage.getData().get("promote_id");
                    // Nothing happens when the promoted app is already installed. For a repeated
                    // promote_id with readTime 0 and promotedTime 50 hours ago, 180000000 ms
                    // exceeds 172800000, so it is shown again; if it was read 24 hours ago,
                    // 86400000 ms is below 259200000, so it is skipped.
                    if (!AppInstallUtil.isAppInstalled(appId, MyFirebaseMessagingService.this)) {
                        // New promote, or the same one again after two days unread / three days since read
                        if (!promoteIdNew.equals(promoteId) ||
                                (promoteIdNew.equals(promoteId) && readTime == 0 && (DateUtil.now().getTime() - promotedTime) > 172800000L) ||
                                (promoteIdNew.equals(promoteId) && readTime > 0 && (DateUtil.now().getTime() - readTime) > 259200000L)) {
                            // promote_id
                            Map<String, String> data = remoteMessage.getData();
                            // Every promotion field is rewritten from the message, replacing the
                            // stored promotion as a whole rather than merging it.
                            String promoteId1 = data.get("promote_id");
                            getSharedPreferences("com.exam.myvids.promote", Context.MODE_PRIVATE)
                                    .edit().putString("pref_key_promote_id", promoteId1).commit();
                            // app_id
                            String appId1 = data.get("app_id");
                            getSharedPreferences("com.exam.myvids.promote", Context.MODE_PRIVATE)
                                    .edit().putString("pref_key_app_id", appId1).commit();
                            // title
                            String title = data.get("title");
                            getSharedPreferences("com.exam.myvids.promote", Context.MODE_PRIVATE)
                                    .edit().putString("pref_key_title", title).commit();
                            // msg_short
                            String msgShort = data.get("msg_short");
                            getSharedPreferences("com.exam.myvids.promote", Context.MODE_PRIVATE)
                                    .edit().putString("pref_key_msg_short", msgShort).commit();
                            // msg_long
                            String msgLong = data.get("msg_long");
                            getSharedPreferences("com.exam.myvids.promote", Context.MODE_PRIVATE)
                                    .edit().putString("pref_key_msg_long", msgLong).commit();
                            // image_small
                            String imageSmall = data.get("image_small");
                            getSharedPreferences("com.exam.myvids.promote", Context.MODE_PRIVATE)
                                    .edit().putString("pref_key_image_small", imageSmall).commit();
                            // image_big
                            String imageBig = data.get("image_big");
                            getSharedPreferences("com.exam.myvids.promote", Context.MODE_PRIVATE)
                                    .edit().putString("pref_key_image_big", imageBig).commit();
                            // show_in_app
                            String showInAppStr = data.get("show_in_app");
                            boolean showInApp = Boolean.parseBoolean(showInAppStr);
                            getSharedPreferences("com.exam.myvids.promote", Context.MODE_PRIVATE)
                                    .edit().putBoolean("pref_key_show_in_app", showInApp).commit();
                            // show_notification
                            String showNotificationStr = data.get("show_notification");
                            boolean showNotification = Boolean.parseBoolean(showNotificationStr);
                            getSharedPreferences("com.exam.myvids.promote", Context.MODE_PRIVATE)
                                    .edit().putBoolean("pref_key_show_notification", showNotification).commit();
                            // time
                            long time = DateUtil.now().getTime();
                            // Stores the current time as the promotion time and resets the read
                            // time to 0. The next message with the same promote_id is then judged
                            // by the two-day unread rule.
                            getSharedPreferences("com.exam.myvids.promote", Context.MODE_PRIVATE)
                                    .edit().putLong("pref_key_time", time).commit();
                            // read_time
                            getSharedPreferences("com.exam.myvids.promote", Context.MODE_PRIVATE)
                                    .edit().putLong("pref_key_read_time", 0L).commit();
                            // show_in_background
                            String showInBackgroundStr = data.get("show_in_background");
                            // The background and foreground flags are stored, but unlike the
                            // self-promotion path they do not decide below whether a notification
                            // is shown.
                            boolean showInBackground = Boolean.parseBoolean(showInBackgroundStr);
                            getSharedPreferences("com.exam.myvids.promote", Context.MODE_PRIVATE)
                                    .edit().putBoolean("pref_key_show_in_background", showInBackground).commit();
                            // show_in_foreground
                            String showInForegroundStr = data.get("show_in_foreground");
                            boolean showInForeground = Boolean.parseBoolean(showInForegroundStr);
                            getSharedPreferences("com.exam.myvids.promote", Context.MODE_PRIVATE)
                                    .edit().putBoolean("pref_key_show_in_foreground", showInForeground).commit();

                            // Handle notification
                            boolean showNotification2 = getSharedPreferences("com.exam.myvids.promote", MODE_PRIVATE)
                                    .getBoolean("pref_key_show_notification", false);
                            // The flag is read back from the commit just made, so it equals the
                            // show_notification value parsed from this message.
                            if (showNotification2 == true) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Tapping the notification opens a view intent on the market URL
                                // built from the app id that was just stored.
                                intent.setData(Uri.parse(AppUtil.buildMarketUrl(PromotePrefs.getAppId(MyFirebaseMessagingService.this))));
                                PendingIntent contentIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this,
                                        TimeSuffixUtil.getTimeSuffix(),
                                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                // The image URLs are read back from preferences and downloaded
                                // synchronously. A big image that fails to load falls back to the
                                // plain notification below.
                                Bitmap bmpSmall = BitmapUtil.downloadBitmap(getSharedPreferences("com.exam.myvids.promote", MODE_PRIVATE)
                                        .getString("pref_key_image_small", ""));
                                Bitmap bmpBig = BitmapUtil.downloadBitmap(getSharedPreferences("com.exam.myvids.promote", MODE_PRIVATE)
                                        .getString("pref_key_image_big", ""));
                                if (bmpBig != null) {
                                    // Title, short message and time come from PromotePrefs after
                                    // the writes above. The fixed id 100 makes each newly stored
                                    // promotion replace the notification shown for the one before.
                                    NotificationHelper.showPictureNotification(MyFirebaseMessagingService.this,
                                            bmpBig,
                                            bmpSmall,
                                            R.drawable.promote_icon,
                                            PromotePrefs.getTitle(MyFirebaseMessagingService.this),
                                            PromotePrefs.getShortMessage(MyFirebaseMessagingService.this),
                                            PromotePrefs.getPromoteTime(MyFirebaseMessagingService.this),
                                            contentIntent,
                                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                                            100);
                                } else {
                                    NotificationHelper.showNotification(MyFirebaseMessagingService.this,
                                            bmpSmall,
                                            R.drawable.promote_icon,
                                            PromotePrefs.getTitle(MyFirebaseMessagingService.this),
                                            PromotePrefs.getShortMessage(MyFirebaseMessagingService.this),
                                            PromotePrefs.getPromoteTime(MyFirebaseMessagingService.this),
                                            contentIntent,
                                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                                            100);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
