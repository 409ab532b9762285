/*
 * Checks that an SDK started with an empty key and secret never becomes ready. The collector,
 * IP-info and NTP services are all up and the device info is stored. Even so, the SDK reports
 * sdk_is_ready=false to the network callback, keeps every event in its local table and sends none.
 */
package com.pridatra.magpie;

import static com.pridatra.magpie.MagpieTestSupport.deviceInfoStored;
import static com.pridatra.magpie.MagpieTestSupport.fireNetworkAvailable;
import static com.pridatra.magpie.MagpieTestSupport.firebaseLogged;
import static com.pridatra.magpie.MagpieTestSupport.storedNames;
import static com.pridatra.magpie.MagpieTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.CollectorStandIn;
import standins.IpInfoStandIn;
import standins.NtpStandIn;

@RunWith(RobolectricTestRunner.class)
public class MagpieEmptyKeyTest {

    @Test
    public void withoutAKeyTheSdkIsNeverReadyAndKeepsItsEvents() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (CollectorStandIn collector = new CollectorStandIn("app-key", "app-secret");
             IpInfoStandIn ipInfo = new IpInfoStandIn();
             NtpStandIn ntp = new NtpStandIn()) {
            Magpie.initMagpie(context, "", "");
            // Waiting for the ids, IP info and NTP delta first means readiness cannot merely be
            // pending when the network callback fires.
            waitFor("the ids, IP info and NTP time", () -> deviceInfoStored(context) && storedNames(context).contains("first_open"));
            Magpie.trackEvent("level_start");
            fireNetworkAvailable(context);
            waitFor("the SDK's answer to the network", () -> firebaseLogged("magpie_net_available {sdk_is_ready=false}"));

            // The set comparison ignores table order and checks only that all three events are
            // kept.
            assertEquals(Set.of("session_start", "first_open", "level_start"), new HashSet<>(storedNames(context)));
            assertTrue(collector.events().isEmpty());
        }
    }
}
