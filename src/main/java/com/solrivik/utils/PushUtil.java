/*
 * Builds and shows status bar notifications. makeNotify creates a notification on one shared
 * channel that opens the given intent when tapped and closes itself once tapped. pushNotify and
 * cancelNotify then show or remove it under an id the caller picks. Showing again under the same
 * id replaces the earlier notification.
 */
package com.solrivik.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Status bar notifications.
 */
public class PushUtil {

    private static final String CHANNEL_ID = "messages";

    private PushUtil() {}

    public static Notification makeNotify(Context context, Intent intent, String title, String content,
                                          int iconRes, String ticker) {
        // From Android O a notification needs an existing channel; creating one again with the
        // same id updates its name instead of adding a channel, so the name follows the latest
        // title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getManager(context).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT: when intents differ only in extras they share
        // one PendingIntent, and the newer extras overwrite the older ones.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconRes)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(ticker)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
    }

    public static void pushNotify(Context context, int id, Notification notification) {
        getManager(context).notify(id, notification);
    }

    public static void cancelNotify(Context context, int id) {
        getManager(context).cancel(id);
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
