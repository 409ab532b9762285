/*
 * Starts the SDK with IP-info and NTP services running but no collector, and waits until
 * session_start and first_open are in the error table. It then opens a collector and checks that a
 * newly tracked event reaches it on its own.
 */
package com.pridatra.magpie;

import static com.pridatra.magpie.MagpieTestSupport.errorNames;
import static com.pridatra.magpie.MagpieTestSupport.received;
import static com.pridatra.magpie.MagpieTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.CollectorStandIn;
import standins.IpInfoStandIn;
import standins.NtpStandIn;

/** A stream that fails while the network is up leaves its events as errors and does not stop later sends. */
@RunWith(RobolectricTestRunner.class)
public class MagpieCollectorOutageTest {

    @Test
    public void afterTheCollectorRefusedTheSdkStillSends() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (IpInfoStandIn ipInfo = new IpInfoStandIn(); NtpStandIn ntp = new NtpStandIn()) {
            Magpie.initMagpie(context, "app-key", "app-secret");
            // equals, not containsAll: exactly these two names end up as errors.
            waitFor("the events of the failed streams in the error table",
                    () -> errorNames(context).equals(Set.of("session_start", "first_open")));

            try (CollectorStandIn collector = new CollectorStandIn("app-key", "app-secret")) {
                // the channel reconnects on its own after its backoff delay
                Thread.sleep(5_000);
                Magpie.trackEvent("after_outage");
                waitFor("after_outage at the collector", () -> received(collector).contains("after_outage"));
                // Only after_outage arrives, because the two earlier events stay in the error
                // table until a later start.
                assertEquals(Set.of("after_outage"), received(collector));
            }
        }
    }
}
