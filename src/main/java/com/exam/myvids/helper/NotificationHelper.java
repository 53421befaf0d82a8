package com.exam.myvids.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

public final class NotificationHelper {

    public static void showNotification(Context context, Bitmap largeIcon, int color, String title, String text,
                                        long when, PendingIntent resultPendingIntent,
                                        Uri defaultSoundUri, int mId) {
        // Builds an auto-cancelling notification with the text in expanded form; reposting the
        // same mId replaces the earlier one.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.a(text);
        NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(context)
                .d(title)
                .a(0L)
                .a(true)
                .a(title);
        builder.d = resultPendingIntent;
        NotificationCompat.Builder styledBuilder = builder
                .setSound(defaultSoundUri)
                .setStyle(bigTextStyle)
                .a(when)
                .a(color);
        styledBuilder.g = largeIcon;
        Notification n = styledBuilder
                .b(text)
                .a();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(mId, n);
    }

    public static void showPictureNotification(Context context, Bitmap bigPicture, Bitmap largeIcon, int color, String title, String text, long when,
                                               PendingIntent resultPendingIntent, Uri defaultSoundUri,
                                               int mId) {
        // The expanded view shows the picture with title and the text stripped of HTML markup; the
        // collapsed text is passed as given.
        NotificationCompat.BigPictureStyle bigTextStyle = new NotificationCompat.BigPictureStyle();
        bigTextStyle.a(title);
        bigTextStyle.b(Html.fromHtml(text).toString());
        bigTextStyle.a = bigPicture;
        NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat.Builder(context)
                .d(title)
                .a(0L)
                .a(true)
                .a(title);
        builder.d = resultPendingIntent;
        NotificationCompat.Builder styledBuilder = builder
                .setSound(defaultSoundUri)
                .setStyle(bigTextStyle)
                .a(when)
                .a(color);
        // The large icon is set after the style so both ends show it.
        styledBuilder.g = largeIcon;
        Notification n = styledBuilder
                .b(text)
                .a();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(mId, n);
    }
}
