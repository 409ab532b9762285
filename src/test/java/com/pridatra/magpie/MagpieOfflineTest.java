/*
 * Covers both paths by which stored events leave the device. With the network reported down, init
 * stores session_start and first_open. Turning the network up and firing onAvailable must send
 * them and empty the table. Next, level_start is tracked while the network is down, and the
 * network is turned up without a callback. The main looper is then advanced 15 minutes so the
 * periodic worker sends it.
 */
package com.pridatra.magpie;

import static com.pridatra.magpie.MagpieTestSupport.database;
import static com.pridatra.magpie.MagpieTestSupport.received;
import static com.pridatra.magpie.MagpieTestSupport.fireNetworkAvailable;
import static com.pridatra.magpie.MagpieTestSupport.setNetworkConnected;
import static com.pridatra.magpie.MagpieTestSupport.storedEvents;
import static com.pridatra.magpie.MagpieTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pridatra.magpie.model.MagpieUpdateEvent;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import Events.Magpie.Event;
import standins.CollectorStandIn;
import standins.IpInfoStandIn;
import standins.NtpStandIn;

/** Events stored while the collector could not be reached are sent when the network comes back. */
@RunWith(RobolectricTestRunner.class)
public class MagpieOfflineTest {

    @Test
    public void storedEventsGoOutOnTheNetworkCallbackAndOnThePeriodicWorker() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (IpInfoStandIn ipInfo = new IpInfoStandIn(); NtpStandIn ntp = new NtpStandIn()) {
            setNetworkConnected(context, false);
            Magpie.initMagpie(context, "app-key", "app-secret");
            // once ready, the SDK fills in the user id of the session_start stored before it was known
            waitFor("the SDK ready, with its events stored", () -> {
                Set<String> corrected = new HashSet<>();
                for (MagpieUpdateEvent event : storedEvents(context)) {
                    // An empty user_pseudo_id marks an event stored before the id was known, so
                    // only events with it filled in count.
                    if (!event.user_pseudo_id.isEmpty()) corrected.add(event.event_name);
                }
                return corrected.containsAll(Set.of("session_start", "first_open"));
            });

            // The collector opens only now, so nothing could have been sent earlier.
            try (CollectorStandIn collector = new CollectorStandIn("app-key", "app-secret")) {
                setNetworkConnected(context, true);
                fireNetworkAvailable(context);
                waitFor("the stored events sent on the network callback",
                        () -> received(collector).containsAll(Set.of("session_start", "first_open"))
                                && database(context).magpieDao().count() == 0);

                setNetworkConnected(context, false);
                Magpie.trackEvent("level_start");
                setNetworkConnected(context, true);
                // idleFor moves Robolectric's main-looper clock ahead by 15 minutes and runs what
                // falls due in that span, so no real time passes.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
                waitFor("level_start sent by the periodic worker",
                        () -> received(collector).contains("level_start") && database(context).magpieDao().count() == 0);
                // Three distinct names means the two sent on the callback plus level_start, and
                // nothing else.
                assertEquals(3, received(collector).size());
            }
        }
    }
}
