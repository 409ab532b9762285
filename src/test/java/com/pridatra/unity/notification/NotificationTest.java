/*
 * Drives the notification flow end to end under Robolectric: each test saves AlarmInfo records in
 * UnityNotificationCache, arms them with Alarm.setAlarm, then fires them through the shadow
 * AlarmManager or sends broadcasts to NotificationReceiver. The tests then check the shadow
 * NotificationManager, the list of scheduled alarms, logs and started activities. An alarm is
 * saved before it is armed or named in a broadcast, because the receiver is expected to read it
 * back by id, and an unknown id posts nothing. fire and broadcast idle the main looper after
 * delivering, so receivers have run before any assertion reads their effects.
 */
package com.pridatra.unity.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pridatra.unity.notification.model.AlarmInfo;
import com.pridatra.unity.notification.receivers.NotificationReceiver;
import com.pridatra.unity.notification.utils.SharedPreferencesUtils;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** Alarms set as the game sets them, fired by Android's AlarmManager, handled by the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private static final long MINUTE = 60_000L;
    private final Application mContext = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shadow keeps the alarms set on the real AlarmManager in a list that the tests
     * read and fire.
     */
    private final ShadowAlarmManager mAlarms = shadowOf(mContext.getSystemService(AlarmManager.class));
    private final NotificationManager mNotifications = mContext.getSystemService(NotificationManager.class);

    /** Saves an alarm at now + offset (minutes), as the game does before Alarm.setAlarm. */
    private AlarmInfo save(String id, int offsetMinutes, boolean loop) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, offsetMinutes);
        AlarmInfo info = new AlarmInfo();
        info.id = id;
        // Only hour and minute are kept, so the day is lost: an offset of -2 at 10:00 stores
        // 09:58, a time already passed today, which the first test expects to be armed for
        // tomorrow.
        info.hour = at.get(Calendar.HOUR_OF_DAY);
        info.minute = at.get(Calendar.MINUTE);
        info.loop = loop;
        info.title = "Title " + id;
        info.content = "Content " + id;
        info.messageId = "msg-" + id;
        info.clickEvent = "notification_click";
        info.action = "open_" + id;
        UnityNotificationCache.getInstance().saveAlarmInfo(mContext, info);
        return info;
    }

    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = mAlarms.getScheduledAlarms();
        assertEquals(1, alarms.size());
        return alarms.get(0);
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        mAlarms.fireAlarm(alarm);
        // Idling the main looper runs the broadcast that the fired PendingIntent sends; without it
        // the receiver would not yet have posted anything when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(Intent intent) {
        mContext.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setAlarmSchedulesOneExactWakeupAtTheNextHourAndMinute() {
        long now = System.currentTimeMillis();
        Alarm.setAlarm(mContext, save("later", 2, false));
        ShadowAlarmManager.ScheduledAlarm later = onlyAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, later.type);
        assertTrue(later.allowWhileIdle);
        // The trigger lies between one and two minutes ahead whatever the current second, which
        // fits an alarm at the start of the saved minute: at 10:00:30, a saved 10:02 fires 1.5
        // minutes later.
        assertTrue(later.triggerAtTime > now + MINUTE && later.triggerAtTime <= now + 2 * MINUTE);

        // Robolectric's getNextScheduledAlarm removes the first scheduled alarm, emptying the list
        // so that onlyAlarm below sees only the new one.
        mAlarms.getNextScheduledAlarm();
        Alarm.setAlarm(mContext, save("earlier", -2, false));
        long untilEarlier = onlyAlarm().triggerAtTime - now;
        // A minute already passed today rolls over to tomorrow: at 10:00:30, a saved 09:58 is 23 h
        // 57.5 min ahead, inside these bounds.
        assertTrue(untilEarlier > 24 * 60 * MINUTE - 3 * MINUTE && untilEarlier <= 24 * 60 * MINUTE - 2 * MINUTE);
    }

    @Test
    public void firedAlarmPostsOnceADayAndOnlyALoopingOneIsArmedAgain() {
        AlarmInfo daily = save("daily", -2, true);
        Alarm.setAlarm(mContext, daily);
        long trigger = onlyAlarm().triggerAtTime;
        fire(onlyAlarm());

        Notification posted = shadowOf(mNotifications).getAllNotifications().get(0);
        assertEquals("Title daily", shadowOf(posted).getContentTitle().toString());
        assertEquals("Content daily", shadowOf(posted).getContentText().toString());
        ShadowAlarmManager.ScheduledAlarm rearmed = onlyAlarm();
        // No time has passed, so the next 09:58 after now is the same instant as the first
        // trigger.
        assertEquals(trigger, rearmed.triggerAtTime);

        mNotifications.cancelAll();
        fire(rearmed);
        // A second firing on the same day posts nothing, even though the looping alarm was armed
        // again.
        assertEquals(0, shadowOf(mNotifications).size());

        mAlarms.getNextScheduledAlarm();
        Alarm.setAlarm(mContext, save("once", 5, false));
        fire(onlyAlarm());
        assertEquals(1, shadowOf(mNotifications).size());
        // A one-time alarm posts its notification and leaves nothing scheduled.
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void nothingIsPostedForAnUnknownAlarmAWrongCodeOrWhilePushIsClosed() {
        Intent unknown = new Intent(mContext, NotificationReceiver.class).setAction(NotificationReceiver.ACTION_ALARM_RECEIVER)
                .putExtra(NotificationReceiver.EXTRA_REQUEST_CODE, NotificationReceiver.REQUEST_CODE_NOTIFICATION)
                .putExtra(NotificationReceiver.EXTRA_ALARM_ID, "unknown");
        broadcast(unknown);
        save("known", 5, false);
        // The copy keeps the action and extras of the first intent; only the id becomes a stored
        // one and the request code becomes 1, so the code is the one thing that differs from a
        // valid firing.
        broadcast(new Intent(unknown).putExtra(NotificationReceiver.EXTRA_ALARM_ID, "known")
                .putExtra(NotificationReceiver.EXTRA_REQUEST_CODE, 1));
        assertEquals(0, shadowOf(mNotifications).size());

        // Sets the closed flag directly in the preferences file that the code is expected to read;
        // commit writes it synchronously, before the alarm fires.
        mContext.getSharedPreferences("unity_notification", Context.MODE_PRIVATE).edit()
                .putBoolean("sdk_notification_close", true).commit();
        Alarm.setAlarm(mContext, UnityNotificationCache.getInstance().getAlarmInfo(mContext, "known"));
        fire(onlyAlarm());
        assertEquals(0, shadowOf(mNotifications).size());
    }

    @Test
    public void clickLogsTheEventKeepsTheActionAndStartsTheGame() throws Exception {
        Alarm.setAlarm(mContext, save("daily", 5, true));
        fire(onlyAlarm());
        // Sending the content intent acts as a tap on the notification, and the idle lets its
        // handler run.
        shadowOf(mNotifications).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // Only the newest entry under this tag is checked, so earlier log lines do not matter.
        assertEquals("notification_click {alarm_id=daily, alarm_msg_id=msg-daily, from=1, msg_id=msg-daily}",
                logged.get(logged.size() - 1).msg);
        assertEquals("open_daily", SharedPreferencesUtils.getInstance(mContext).get("notification_click_action", ""));
        Intent started = shadowOf(mContext).getNextStartedActivity();
        assertEquals("com.unity3d.player.UnityPlayerActivity", started.getComponent().getClassName());
    }

    @Test
    public void cancelOnceSkipsTodayAndCancelAlwaysRemovesTheAlarm() {
        Alarm.setAlarm(mContext, save("daily", 5, true));
        // Once drops only the next firing: the alarm fires without posting and stays scheduled.
        Alarm.cancelAlarm(mContext, "daily", "Once");
        fire(onlyAlarm());
        assertEquals(0, shadowOf(mNotifications).size());
        assertEquals(1, mAlarms.getScheduledAlarms().size());

        // Always removes both the scheduled alarm and the stored AlarmInfo.
        Alarm.cancelAlarm(mContext, "daily", "Always");
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
        assertNull(UnityNotificationCache.getInstance().getAlarmInfo(mContext, "daily"));
    }

    @Test
    public void bootArmsEveryStoredAlarmAgain() {
        save("morning", 5, true);
        save("evening", 10, true);
        // The boot broadcast is limited to this package, so only the app's own receivers get it.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(mContext.getPackageName()));
        // Each stored alarm is armed on boot without any call to Alarm.setAlarm, giving one
        // scheduled alarm per saved record.
        assertEquals(2, mAlarms.getScheduledAlarms().size());
    }
}
