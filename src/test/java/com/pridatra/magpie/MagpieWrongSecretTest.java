/*
 * Starts the SDK with the right key but a different secret against a collector that expects
 * app-secret. It checks that session_start and first_open end up only in the error table, that an
 * UNAUTHENTICATED error was logged to Firebase Analytics, and that the collector recorded nothing.
 */
package com.pridatra.magpie;

import static com.pridatra.magpie.MagpieTestSupport.errorNames;
import static com.pridatra.magpie.MagpieTestSupport.firebaseLogged;
import static com.pridatra.magpie.MagpieTestSupport.storedNames;
import static com.pridatra.magpie.MagpieTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.CollectorStandIn;
import standins.IpInfoStandIn;
import standins.NtpStandIn;

@RunWith(RobolectricTestRunner.class)
public class MagpieWrongSecretTest {

    @Test
    public void callsSignedWithAnotherSecretAreRefusedAndTheEventsKeptAsErrors() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (CollectorStandIn collector = new CollectorStandIn("app-key", "app-secret");
             IpInfoStandIn ipInfo = new IpInfoStandIn();
             NtpStandIn ntp = new NtpStandIn()) {
            Magpie.initMagpie(context, "app-key", "not-the-secret");
            waitFor("the refused events in the error table",
                    () -> errorNames(context).equals(Set.of("session_start", "first_open")));

            assertTrue(firebaseLogged("magpie_update_err {err_msg=UNAUTHENTICATED"));
            // The event table is empty, so refused events are moved out of it rather than kept in
            // both tables.
            assertTrue(storedNames(context).isEmpty());
            assertTrue(collector.events().isEmpty());
        }
    }
}
