package com.pridatra.magpie;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.room.Room;

import com.google.gson.Gson;
import com.pridatra.magpie.dao.MagpieDaoHelper;
import com.pridatra.magpie.dao.MagpieDatabase;
import com.pridatra.magpie.dao.MagpieErrorData;
import com.pridatra.magpie.dao.MagpieEventData;
import com.pridatra.magpie.model.MagpieUpdateEvent;
import com.pridatra.magpie.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import Events.Magpie.Event;
import standins.CollectorStandIn;

/** What the Magpie tests share: waiting on the SDK's threads, and reading what it stored and logged. */
final class MagpieTestSupport {
    private MagpieTestSupport() {
    }

    /** Runs the main looper until the condition holds, as the SDK's threads report to it. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Each wait gives up after 30 s with the name of what it waited for.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Runs the callbacks the SDK's threads posted to the main looper. Without this,
            // conditions that depend on them never become true.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static Context sContext;
    private static MagpieDatabase sDatabase;

    /** The SDK's database file, opened once a test as MagpieEventHelper opens it. */
    static synchronized MagpieDatabase database(Context context) {
        // Robolectric gives each test a new application, so a database opened for a previous test
        // is rebuilt, not reused.
        if (sContext != context) {
            sContext = context;
            // The same name and migration as the SDK, so Room opens the same file and checks the
            // same schema. Main-thread queries let tests read from the test thread.
            sDatabase = Room.databaseBuilder(context, MagpieDatabase.class, "magpie_events")
                    .allowMainThreadQueries().addMigrations(MagpieDaoHelper.MIGRATION_1_2).build();
        }
        return sDatabase;
    }

    static List<MagpieUpdateEvent> storedEvents(Context context) {
        List<MagpieUpdateEvent> events = new ArrayList<>();
        for (MagpieEventData data : database(context).magpieDao().getAll()) {
            // Each row's data column holds one event as JSON.
            events.add(new Gson().fromJson(data.data, MagpieUpdateEvent.class));
        }
        return events;
    }

    static List<String> storedNames(Context context) {
        List<String> names = new ArrayList<>();
        for (MagpieUpdateEvent event : storedEvents(context)) {
            names.add(event.event_name);
        }
        return names;
    }

    /** The names of the events kept in the error table, to be sent again at the next start. */
    static Set<String> errorNames(Context context) {
        Set<String> names = new HashSet<>();
        for (MagpieErrorData data : database(context).magpieErrorDao().getAll()) {
            // Error rows keep the same JSON as the event rows they came from.
            names.add(new Gson().fromJson(data.data, MagpieUpdateEvent.class).event_name);
        }
        return names;
    }

    /** The ids, IP info and NTP delta that make the SDK ready, all stored. */
    static boolean deviceInfoStored(Context context) {
        SharedPreferencesHelper preferences = SharedPreferencesHelper.getInstance(context);
        // Long.MAX_VALUE means no NTP delta has been stored yet, because 0 is a valid delta.
        return !preferences.getString("google_advertising_id", "").isEmpty()
                && !preferences.getString("app_instance_id", "").isEmpty()
                && !preferences.getString("user_ip_info", "").isEmpty()
                && preferences.getLong("user_ntp_time", Long.MAX_VALUE) != Long.MAX_VALUE;
    }

    /** The names of the events that the collector stand-in received. */
    static Set<String> received(CollectorStandIn collector) {
        Set<String> names = new HashSet<>();
        for (Event event : collector.events()) {
            names.add(event.getEventName());
        }
        return names;
    }

    static boolean firebaseLogged(String text) {
        // Robolectric's ShadowLog keeps every Log call, so Firebase events logged under this tag
        // can be searched here.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    static void setNetworkConnected(Context context, boolean connected) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // This changes only what the active network info reports. Registered callbacks are not
        // notified.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Android telling the SDK's NetworkMonitor that a network is available. */
    static void fireNetworkAvailable(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // Calls each registered callback directly on the test thread, as Android would when a
        // network appears.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(manager.getActiveNetwork());
        }
    }
}
