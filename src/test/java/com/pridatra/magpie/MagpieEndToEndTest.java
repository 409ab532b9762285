/*
 * Drives the SDK against running collector, IP-info and NTP services. After init sends
 * session_start and first_open, three events are tracked through the string, MagpieEvent and Unity
 * JSON entry points. All five must arrive and the local table must empty. The test then checks the
 * stored IP info and NTP delta. Every received event must carry the stored ids and a timestamp
 * near now, and the Unity event must carry its parsed parameters.
 */
package com.pridatra.magpie;

import static com.pridatra.magpie.MagpieTestSupport.database;
import static com.pridatra.magpie.MagpieTestSupport.received;
import static com.pridatra.magpie.MagpieTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pridatra.magpie.model.MagpieEvent;
import com.pridatra.magpie.utils.SharedPreferencesHelper;

import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import Events.Magpie.Event;
import standins.CollectorStandIn;
import standins.IpInfoStandIn;
import standins.NtpStandIn;

/** The whole job, with the collector, IP-info and NTP stand-ins running. */
@RunWith(RobolectricTestRunner.class)
public class MagpieEndToEndTest {

    @Test
    public void trackedEventsReachTheCollectorSignedAndCorrected() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (CollectorStandIn collector = new CollectorStandIn("app-key", "app-secret");
             IpInfoStandIn ipInfo = new IpInfoStandIn();
             NtpStandIn ntp = new NtpStandIn()) {
            Magpie.initMagpie(context, "app-key", "app-secret");
            waitFor("session_start and first_open at the collector",
                    () -> received(collector).containsAll(Set.of("session_start", "first_open")));
            Magpie.trackEvent("level_start");
            Magpie.trackEvent(new MagpieEvent("level_end"));
            Magpie.trackUnityEvent("{\"event_name\":\"purchase_click\",\"event_params\":{\"item\":\"hint\",\"level\":\"3\"}}");
            // Five distinct names prove that each event arrived, and a count of 0 proves that each
            // sent row was deleted.
            waitFor("every event at the collector and none left stored",
                    () -> received(collector).size() == 5 && database(context).magpieDao().count() == 0);

            SharedPreferencesHelper preferences = SharedPreferencesHelper.getInstance(context);
            assertTrue(preferences.getString("user_ip_info", "").contains("reserved range"));
            // With Long.MAX_VALUE as the default, a missing delta fails. Under a second means the
            // NTP answer was close to the local clock.
            assertTrue(Math.abs(preferences.getLong("user_ntp_time", Long.MAX_VALUE)) < 1000L);
            for (Event event : collector.events()) {
                assertEquals(preferences.getString("app_instance_id", "?"), event.getUserPseudoId());
                assertEquals(preferences.getString("google_advertising_id", "?"), event.getAdvertisingId());
                // Event timestamps are in microseconds, so dividing by 1000 gives milliseconds.
                // The event name is the failure message.
                assertTrue(event.getEventName(), Math.abs(event.getEventTimestamp() / 1000L - System.currentTimeMillis()) < 30_000L);
                if (event.getEventName().equals("purchase_click")) {
                    assertEquals(Map.of("item", "hint", "level", "3"), event.getEventParamsMap());
                }
            }
        }
    }
}
