/*
 * Posts one alarm's notification through the system NotificationManager. It checks that the app's
 * notifications are on and creates the channel where channels exist. Its tap is wired to a
 * broadcast to NotificationReceiver carrying the alarm id, message id and where the post came
 * from. The alarm's request code from UnityNotificationCache serves both as the PendingIntent
 * request code and as the notification id.
 */
package com.pridatra.unity.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pridatra.unity.notification.model.AlarmInfo;
import com.pridatra.unity.notification.receivers.NotificationReceiver;

/**
 * Posts an alarm's notification; its click goes back to NotificationReceiver.
 */
public class UnityNotificationManager {
    private static final String CHANNEL_ID = "unity_notification";
    private static final String CHANNEL_NAME = "Notifications";

    private static UnityNotificationManager instance;

    public static synchronized UnityNotificationManager getInstance() {
        if (instance == null) {
            instance = new UnityNotificationManager();
        }
        return instance;
    }

    /** Returns false when the app's notifications are turned off. */
    public boolean sendNotification(Context context, AlarmInfo alarmInfo, int from) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // areNotificationsEnabled exists from API 24, so older versions always post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.areNotificationsEnabled()) {
            return false;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from API 26. Creating one with an existing id does not reset
            // it, so calling this on every post is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        Intent clickIntent = new Intent(context, NotificationReceiver.class);
        clickIntent.setAction(NotificationReceiver.ACTION_CLICK_NOTIFICATION);
        clickIntent.putExtra(NotificationReceiver.EXTRA_REQUEST_CODE, NotificationReceiver.REQUEST_CODE_NOTIFICATION);
        clickIntent.putExtra(NotificationReceiver.EXTRA_ALARM_ID, alarmInfo.id);
        clickIntent.putExtra(NotificationReceiver.EXTRA_MESSAGE_ID, alarmInfo.messageId);
        clickIntent.putExtra(NotificationReceiver.EXTRA_ALARM_FROM, from);
        // Fixed per alarm id, so a repeat of the same alarm replaces its earlier notification.
        // With FLAG_UPDATE_CURRENT, it also refreshes the extras of the earlier PendingIntent.
        int requestCode = UnityNotificationCache.getInstance().getNotificationRequestCode(context, alarmInfo.id);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, requestCode, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = builder
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(alarmInfo.title)
                .setContentText(alarmInfo.content)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(requestCode, notification);
        return true;
    }
}
