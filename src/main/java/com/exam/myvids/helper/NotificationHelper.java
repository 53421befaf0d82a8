/*
 * Posts notifications through the system NotificationManager in two layouts: a long-text style,
 * and a big-picture style with a summary line. Both methods build the same base notification, add
 * their style, icons, sound and tap intent, and then post it under the given notificationId.
 */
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

    public static void showNotification(Context context, Bitmap largeIcon, int smallIcon, String title, String text,
                                        long when, PendingIntent resultPendingIntent,
                                        Uri defaultSoundUri, int notificationId) {
        // Builds an auto-cancelling notification with the text in expanded form; reposting the
        // same notificationId replaces the earlier one.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // The full text shows only when the notification is expanded. setContentText below
        // supplies the collapsed single line.
        bigTextStyle.bigText(text);
        // This setWhen(0L) is overridden by setWhen(when) below, because the builder setters
        // return the same builder and the last value set wins.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setTicker(title)
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentTitle(title);
        builder.setContentIntent(resultPendingIntent);
        // styledBuilder is the same object as builder, not a copy, because each setter returns
        // this.
        NotificationCompat.Builder styledBuilder = builder
                .setSound(defaultSoundUri)
                .setStyle(bigTextStyle)
                .setWhen(when)
                .setSmallIcon(smallIcon);
        styledBuilder.setLargeIcon(largeIcon);
        Notification notification = styledBuilder
                .setContentText(text)
                .build();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    public static void showPictureNotification(Context context, Bitmap bigPicture, Bitmap largeIcon, int smallIcon, String title, String text, long when,
                                               PendingIntent resultPendingIntent, Uri defaultSoundUri,
                                               int notificationId) {
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        // The summary gets the HTML converted to plain text, so "<b>New</b> clip" becomes "New
        // clip". setContentText below receives text unconverted, so any tags show there as
        // written.
        bigPictureStyle.setSummaryText(Html.fromHtml(text).toString());
        bigPictureStyle.bigPicture(bigPicture);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setTicker(title)
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentTitle(title);
        builder.setContentIntent(resultPendingIntent);
        NotificationCompat.Builder styledBuilder = builder
                .setSound(defaultSoundUri)
                .setStyle(bigPictureStyle)
                .setWhen(when)
                .setSmallIcon(smallIcon);
        styledBuilder.setLargeIcon(largeIcon);
        Notification notification = styledBuilder
                .setContentText(text)
                .build();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already in use replaces that notification, whichever of the two
        // methods posted it.
        notificationManager.notify(notificationId, notification);
    }
}
