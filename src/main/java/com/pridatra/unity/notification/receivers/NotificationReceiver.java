/*
 * Handles three broadcasts: boot completion re-arms every stored alarm, an alarm firing posts a
 * notification, and a notification click logs an event and may open the app. Intents carry only
 * ids and a request code, and the alarm details are read back from UnityNotificationCache. A
 * looping alarm is rescheduled on each fire before the push checks run, so a suppressed push still
 * keeps the loop going.
 */
package com.pridatra.unity.notification.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridatra.unity.notification.Alarm;
import com.pridatra.unity.notification.FirebaseEvent;
import com.pridatra.unity.notification.UnityNotificationCache;
import com.pridatra.unity.notification.UnityNotificationManager;
import com.pridatra.unity.notification.model.AlarmInfo;
import com.pridatra.unity.notification.utils.SharedPreferencesUtils;
import com.safedk.android.utils.Logger;

import java.util.HashMap;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String ACTION_ALARM_RECEIVER = "com.pridatra.unity.notification.ACTION_ALARM_RECEIVER";
    public static final String ACTION_CLICK_NOTIFICATION = "com.pridatra.unity.notification.ACTION_CLICK_NOTIFICATION";

    public static final String EXTRA_REQUEST_CODE = "EXTRA_REQUEST_CODE";
    public static final String EXTRA_ALARM_ID = "EXTRA_ALARM_ID";
    public static final String EXTRA_ALARM_UUID = "EXTRA_ALARM_UUID";
    public static final String EXTRA_ALARM_FROM = "EXTRA_ALARM_FROM";
    public static final String EXTRA_ALARM_FROM_NOTIFICATION = "EXTRA_ALARM_FROM_NOTIFICATION";
    public static final String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";

    /**
     * Tag checked by both handlers; intents without it are ignored.
     */
    public static final int REQUEST_CODE_NOTIFICATION = 0x1001;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            initDailyPushAlarm(context);

        } else if (ACTION_ALARM_RECEIVER.equals(intent.getAction())) {
            HandlerPush(context, intent);

        } else if (ACTION_CLICK_NOTIFICATION.equals(intent.getAction())) {
            handleClickNotify(context, intent);
        }
    }

    private void HandlerPush(Context context, Intent intent) {
        // The default 0 never equals 0x1001, so an intent missing this extra returns here.
        int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
        if (requestCode != REQUEST_CODE_NOTIFICATION) {
            return;
        }

        // While this preference is true, fires return before rescheduling, so looping alarms also
        // stop re-arming.
        boolean isCloseSDKPush = SharedPreferencesUtils.getInstance(context).get("sdk_notification_close", false);
        if (isCloseSDKPush) {
            return;
        }

        String alarmId = intent.getStringExtra(EXTRA_ALARM_ID);
        // Alarm.setAlarm never puts this extra, so fires it schedules report 1.
        int from = intent.getIntExtra(EXTRA_ALARM_FROM, 1);

        AlarmInfo alarmInfo = UnityNotificationCache.getInstance().getAlarmInfo(context, alarmId);
        // An entry removed by an Always cancel ends here and is not rescheduled.
        if (alarmInfo == null) {
            return;
        }

        if (alarmInfo.loop) {
            Alarm.setAlarm(context, alarmInfo);
        }

        // Runs after rescheduling so that a skipped or blocked push doesn't break a loop.
        if (!UnityNotificationCache.getInstance().checkCanPushAlarm(context, alarmInfo)) {
            return;
        }

        boolean res = UnityNotificationManager.getInstance().sendNotification(context, alarmInfo, from);
        if (res) {
            // This is the same call that a Once cancel makes through Alarm.cancelAlarm.
            UnityNotificationCache.getInstance().addSkipAlarm(context, alarmInfo.id);
        }
    }

    private void handleClickNotify(Context context, Intent intent) {
        int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
        if (requestCode != REQUEST_CODE_NOTIFICATION) {
            return;
        }
        String alarmId = intent.getStringExtra(EXTRA_ALARM_ID);
        String messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
        int from = intent.getIntExtra(EXTRA_ALARM_FROM, 1);

        AlarmInfo alarmInfo = UnityNotificationCache.getInstance().getAlarmInfo(context, alarmId);
        if (alarmInfo == null) {
            return;
        }

        // msg_id and alarm_msg_id both carry the same message id.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("alarm_id", alarmInfo.id);
        hashMap.put("msg_id", messageId);
        hashMap.put("alarm_msg_id", messageId);
        hashMap.put("from", from);
        FirebaseEvent.getInstance(context).logEvent(alarmInfo.clickEvent, hashMap);

        UnityNotificationCache.getInstance().setNotificationClickAction(context, alarmInfo.action);

        // The extra defaults to false, so the app is launched unless the intent sets it to true.
        if (!intent.getBooleanExtra(EXTRA_ALARM_FROM_NOTIFICATION, false)) {
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        }
    }

    private void initDailyPushAlarm(Context context) {
        // Registers every stored entry again, because scheduled alarms don't survive a reboot.
        for (AlarmInfo alarmInfo : UnityNotificationCache.getInstance().getAlarmInfoList(context)) {
            Alarm.setAlarm(context, alarmInfo);
        }
    }

    /**
     * Logs a debug line, then starts the activity; the null check covers getLaunchIntentForPackage
     * returning null.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
