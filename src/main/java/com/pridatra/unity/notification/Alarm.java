/*
 * Schedules and cancels exact wake-up alarms that send a broadcast to NotificationReceiver for an
 * alarm entry stored in UnityNotificationCache. setAlarm turns the entry's hour and minute into a
 * trigger time and registers a PendingIntent under a request code the cache gives for the alarm
 * id. cancelAlarm builds the same intent and request code so AlarmManager can match the
 * registration and drop it. Both methods must build identical intents, or cancelling will miss the
 * scheduled alarm.
 */
package com.pridatra.unity.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pridatra.unity.notification.enums.CancelType;
import com.pridatra.unity.notification.model.AlarmInfo;
import com.pridatra.unity.notification.receivers.NotificationReceiver;
import com.pridatra.unity.notification.utils.NotificationUtils;

public class Alarm {

    public static void setAlarm(Context context, AlarmInfo alarmInfo) {

        // Wall-clock milliseconds for the entry's next hour:minute, used with RTC_WAKEUP below.
        long triggerAtMillis = NotificationUtils.getNextAlarmPushTime(alarmInfo.hour, alarmInfo.minute);

        Intent myIntent = new Intent(context, NotificationReceiver.class);

        myIntent.setAction(NotificationReceiver.ACTION_ALARM_RECEIVER);
        myIntent.putExtra(NotificationReceiver.EXTRA_REQUEST_CODE, NotificationReceiver.REQUEST_CODE_NOTIFICATION);
        myIntent.putExtra(NotificationReceiver.EXTRA_ALARM_ID, alarmInfo.id);

        // Each alarm id gets its own request code so that alarms don't overwrite each other's
        // PendingIntent, since getBroadcast matches on request code and intent but not extras.
        int requestCode = UnityNotificationCache.getInstance().getNotificationRequestCode(context, alarmInfo.id);

        PendingIntent pending;
        // From API 31 a mutability flag must be given explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pending = PendingIntent.getBroadcast(context, requestCode, myIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pending = PendingIntent.getBroadcast(context, requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // One-shot exact alarm that fires even in Doze; repeats come only from the receiver
        // re-arming looping entries.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pending);
    }

    public static void cancelAlarm(Context context, String alarmId, String cancelTypeName) {

        // valueOf throws for a null or unknown name, so callers must pass an exact CancelType
        // constant name.
        CancelType cancelType = CancelType.valueOf(cancelTypeName);
        // Once only marks the alarm to be skipped; its AlarmManager registration stays in place.
        if (cancelType == CancelType.Once) {
            UnityNotificationCache.getInstance().addSkipAlarm(context, alarmId);
        } else if (cancelType == CancelType.Always) {
            UnityNotificationCache.getInstance().removeAlarmInfo(context, alarmId);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Action, component and request code must match setAlarm's, or cancel finds nothing to
            // remove.
            int requestCode = UnityNotificationCache.getInstance().getNotificationRequestCode(context, alarmId);
            PendingIntent pendingIntent;

            Intent intent = new Intent(context, NotificationReceiver.class);
            intent.setAction(NotificationReceiver.ACTION_ALARM_RECEIVER);
            intent.putExtra(NotificationReceiver.EXTRA_REQUEST_CODE, NotificationReceiver.REQUEST_CODE_NOTIFICATION);
            intent.putExtra(NotificationReceiver.EXTRA_ALARM_ID, alarmId);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            alarmManager.cancel(pendingIntent);
        }
    }
}
