// The project's start: plays the game's part (what its Unity scripts call) under Robolectric, the
// Android host here, with the stand-in servers of stubs/, and prints what the project's code did.
// Run it with: mvn -q -DskipTests test-compile exec:exec@start

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.pridatra.magpie.Magpie;
import com.pridatra.magpie.dao.MagpieDaoHelper;
import com.pridatra.magpie.dao.MagpieDatabase;
import com.pridatra.magpie.model.MagpieEvent;
import com.pridatra.unity.notification.Alarm;
import com.pridatra.unity.notification.UnityNotificationCache;
import com.pridatra.unity.notification.model.AlarmInfo;
import com.pridatra.unity.notification.utils.SharedPreferencesUtils;

import androidx.room.Room;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import Events.Magpie.Event;
import standins.CollectorStandIn;
import standins.IpInfoStandIn;
import standins.NtpStandIn;

/**
 * Runs under Robolectric, so the Android services, the alarm manager, the notification manager and
 * the main looper used below are simulated in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * The collector is built with the same key and secret passed to Magpie.initMagpie, so it
     * accepts the uploads it receives.
     */
    private static final String APP_KEY = "example-app-key";
    private static final String APP_SECRET = "example-app-secret";

    /**
     * Runs the single test without a build tool's runner and prints each failure's trace. It exits
     * with 0 on success and 1 otherwise, so a script can check the result.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(GameExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Opens the Room database under the name magpie_events with the 1-to-2 migration, so the
        // example can count the rows left. allowMainThreadQueries lets count() run on the test's
        // thread.
        MagpieDatabase database = Room.databaseBuilder(context, MagpieDatabase.class, "magpie_events")
                .allowMainThreadQueries().addMigrations(MagpieDaoHelper.MIGRATION_1_2).build();
        // Try-with-resources closes the three servers in reverse order when the body ends, even
        // when an assertion fails.
        try (CollectorStandIn collector = new CollectorStandIn(APP_KEY, APP_SECRET);
             IpInfoStandIn ipInfo = new IpInfoStandIn();
             NtpStandIn ntp = new NtpStandIn()) {
            System.out.println("1. Stand-ins started: collector " + CollectorStandIn.HOST + ":" + CollectorStandIn.PORT
                    + " (app key " + APP_KEY + "), IP info " + IpInfoStandIn.HOST + ":" + IpInfoStandIn.PORT
                    + ", NTP " + NtpStandIn.HOST + ":" + NtpStandIn.PORT);

            Magpie.initMagpie(context, APP_KEY, APP_SECRET);
            // initMagpie returns before its work is done; the wait lasts until the SDK reports
            // itself initialized and the collector has seen session_start.
            waitUntil(() -> Magpie.isInitialized() && received(collector, "session_start"));
            System.out.println("2. Magpie.isInitialized() = " + Magpie.isInitialized() + "; the collector received session_start");

            // The three calls cover the three ways the game tracks an event: a bare name, a
            // MagpieEvent and Unity's JSON string.
            Magpie.trackEvent("level_start");
            Magpie.trackEvent(new MagpieEvent("level_end"));
            Magpie.trackUnityEvent("{\"event_name\":\"purchase_click\",\"event_params\":{\"item\":\"hint\",\"level\":\"3\"}}");
            // Also waits until no rows remain in the local database, so the count printed below
            // shows the stored events were cleared after upload.
            waitUntil(() -> received(collector, "level_start") && received(collector, "level_end")
                    && received(collector, "purchase_click") && database.magpieDao().count() == 0);
            System.out.println("3. Events received by the collector:");
            for (Event event : collector.events()) {
                System.out.println("   " + event.getEventName() + " params=" + event.getEventParamsMap() + " uuid=" + event.getEventUuid()
                        + " user_pseudo_id=" + event.getUserPseudoId() + " timestamp=" + event.getEventTimestamp()
                        + " (" + new Date(event.getEventTimestamp() / 1000L) + ")");
            }
            System.out.println("   Events left in the local database: " + database.magpieDao().count());

            Calendar at = Calendar.getInstance();
            // One minute ahead keeps the alarm's hour and minute in the future. Calendar carries
            // into the hour, so 10:59 becomes 11:00.
            at.add(Calendar.MINUTE, 1);
            AlarmInfo alarmInfo = new AlarmInfo();
            alarmInfo.id = "daily_reward";
            alarmInfo.hour = at.get(Calendar.HOUR_OF_DAY);
            alarmInfo.minute = at.get(Calendar.MINUTE);
            alarmInfo.loop = true;
            alarmInfo.title = "Your daily reward is ready";
            alarmInfo.content = "Come back and collect it";
            alarmInfo.messageId = "reward_msg_1";
            alarmInfo.clickEvent = "notification_click";
            alarmInfo.action = "open_daily_reward";
            // Stored in the cache as well as scheduled; step 5 reads the cache back after
            // cancelAlarm.
            UnityNotificationCache.getInstance().saveAlarmInfo(context, alarmInfo);
            Alarm.setAlarm(context, alarmInfo);
            ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
            // The earliest alarm on the simulated AlarmManager, which is the one just set.
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            System.out.println("4. Alarm " + alarmInfo.id + " set for " + new Date(alarm.triggerAtTime));
            // Advances the simulated clock to the trigger time, clamped at zero if it has already
            // passed, so the receiver sees a current time that matches the alarm.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, alarm.triggerAtTime - System.currentTimeMillis())));
            alarms.fireAlarm(alarm);
            // Runs the broadcast that fireAlarm queued, which posts the notification.
            shadowOf(Looper.getMainLooper()).idle();
            Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
            System.out.println("   Notification posted: \"" + shadowOf(notification).getContentTitle() + "\" / \""
                    + shadowOf(notification).getContentText() + "\"");
            // Sending the content intent acts as a tap; the idle after it delivers the broadcast
            // to NotificationReceiver.
            notification.contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            // Reads what was logged under the FirebaseAnalytics tag; the last entry is printed as
            // the click's event.
            List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("FirebaseAnalytics");
            // Returns null when nothing started an activity, which the print below handles.
            Intent started = shadowOf(context).getNextStartedActivity();
            System.out.println("   Clicked: event logged " + logged.get(logged.size() - 1).msg);
            System.out.println("   Stored action: " + SharedPreferencesUtils.getInstance(context).get("notification_click_action", ""));
            System.out.println("   Activity started: " + (started == null ? "none" : started.getComponent().getClassName()));

            // Cancels the alarm with the "Always" argument, then shows how many alarms remain
            // scheduled and what the cache still holds for this id.
            Alarm.cancelAlarm(context, alarmInfo.id, "Always");
            System.out.println("5. After cancelAlarm(\"Always\"): " + alarms.getScheduledAlarms().size() + " alarm(s) scheduled, stored alarm: "
                    + UnityNotificationCache.getInstance().getAlarmInfo(context, alarmInfo.id));
        }
        // Printed after the try block, once all three servers are closed.
        System.out.println("   Stand-ins stopped.");
    }

    /**
     * A linear scan of everything the collector has received so far, matched on the exact event
     * name.
     */
    private static boolean received(CollectorStandIn collector, String name) {
        for (Event event : collector.events()) {
            if (event.getEventName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the SDK's threads have done what is asked. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 30 s. Running out throws an AssertionError, which fails the test so main
        // exits with 1.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // idle runs the tasks that the SDK's threads posted to the main looper. The sleep
            // gives those threads time to move on before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
