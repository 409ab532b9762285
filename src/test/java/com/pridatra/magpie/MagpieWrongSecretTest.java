package com.pridatra.magpie;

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
public class MagpieWrongSecretTest {

    @Test
    public void callsSignedWithAnotherSecretAreRefusedAndTheEventsKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (CollectorStandIn collector = new CollectorStandIn("app-key", "app-secret");
             IpInfoStandIn ipInfo = new IpInfoStandIn();
             NtpStandIn ntp = new NtpStandIn()) {
            Magpie.initMagpie(context, "app-key", "not-the-secret");
            waitFor("the collector's refusal", () -> firebaseLogged("magpie_update_err {err_msg=UNAUTHENTICATED")
                    && storedNames(context).contains("first_open"));

            assertTrue(collector.events().isEmpty());
            assertEquals(Set.of("session_start", "first_open"), new HashSet<>(storedNames(context)));
        }
    }
}
