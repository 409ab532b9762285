/*
 * Exercises the SDK with no servers running, in three tests. The first covers events tracked
 * before and after initMagpie and how each one is stored. The second covers the gRPC metadata that
 * MagpieCallCredentials attaches to a call. The third covers how MagpieEventHelper moves a failed
 * event into the error table and back. The apply helper captures the headers the credentials
 * produce, and sha256 rebuilds the expected signature as lowercase hex.
 */
package com.pridatra.magpie;

import static com.pridatra.magpie.MagpieTestSupport.database;
import static com.pridatra.magpie.MagpieTestSupport.setNetworkConnected;
import static com.pridatra.magpie.MagpieTestSupport.storedEvents;
import static com.pridatra.magpie.MagpieTestSupport.storedNames;
import static com.pridatra.magpie.MagpieTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.pridatra.magpie.credentials.MagpieCallCredentials;
import com.pridatra.magpie.dao.MagpieDatabase;
import com.pridatra.magpie.dao.MagpieEventData;
import com.pridatra.magpie.model.MagpieEvent;
import com.pridatra.magpie.model.MagpieUpdateEvent;
import com.pridatra.magpie.utils.SharedPreferencesHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.grpc.CallCredentials;
import io.grpc.Metadata;
import io.grpc.Status;

/** The SDK without its servers: what it stores, and how it signs a call. */
@RunWith(RobolectricTestRunner.class)
public class MagpieTrackEventTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void eventsAreStoredOnceInitialized() throws Exception {
        // Tracked before init, this event is not kept: the table later holds exactly five names,
        // and too_early is not one of them.
        Magpie.trackEvent("too_early");
        assertFalse(Magpie.isInitialized());

        // before and after bracket the tracking calls in microseconds, the unit of
        // event_timestamp.
        long before = System.currentTimeMillis() * 1000L;
        Magpie.initMagpie(mContext, "app-key", "app-secret");
        assertTrue(Magpie.isInitialized());
        SharedPreferencesHelper preferences = SharedPreferencesHelper.getInstance(mContext);
        // Waiting for the app instance id ensures that the events tracked next carry it as
        // user_pseudo_id.
        waitFor("first_open and the app instance id", () -> storedNames(mContext).contains("first_open")
                && !preferences.getString("app_instance_id", "").isEmpty());
        Magpie.trackEvent("level_start");
        Magpie.trackEvent(new MagpieEvent("level_end"));
        Magpie.trackUnityEvent("{\"event_name\":\"purchase_click\",\"event_params\":{\"item\":\"hint\",\"level\":\"3\"}}");
        long after = System.currentTimeMillis() * 1000L;

        List<String> names = storedNames(mContext);
        assertEquals(5, names.size());
        assertEquals(Set.of("session_start", "first_open", "level_start", "level_end", "purchase_click"), new HashSet<>(names));

        // getAll and storedEvents list the rows in the same order, so one index picks the same row
        // in both lists.
        MagpieEventData row = database(mContext).magpieDao().getAll().get(names.indexOf("purchase_click"));
        MagpieUpdateEvent event = storedEvents(mContext).get(names.indexOf("purchase_click"));
        assertEquals(Map.of("item", "hint", "level", "3"), event.event_params);
        assertEquals(row.event_id, event.event_uuid);
        assertEquals(preferences.getString("google_advertising_id", "?"), event.advertising_id);
        assertEquals(preferences.getString("app_instance_id", "?"), event.user_pseudo_id);
        assertTrue(event.event_timestamp >= before && event.event_timestamp <= after);
        assertEquals(event.event_timestamp, row.event_local_time);
        // no NTP server answers here, so the server time is left for the SDK to correct later
        assertEquals(0L, row.event_server_time);
        // The offset is in seconds. For example, a default zone of UTC+8 gives 28,800,000 ms,
        // divided by 1000 that is 28800.
        assertEquals(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000, event.time_zone_offset_seconds);
        assertEquals(8, event.event_date.length());
    }

    @Test
    public void callsCarryTheKeyASessionAndItsSignature() throws Exception {
        MagpieSDK.getInstance().initKeys(mContext, "app-key", "app-secret");
        MagpieCallCredentials credentials = new MagpieCallCredentials(mContext);
        Metadata first = apply(credentials);
        Metadata second = apply(credentials);

        Metadata.Key<String> key = Metadata.Key.of("x-app-key", Metadata.ASCII_STRING_MARSHALLER);
        Metadata.Key<String> session = Metadata.Key.of("x-app-session", Metadata.ASCII_STRING_MARSHALLER);
        Metadata.Key<String> sign = Metadata.Key.of("x-app-sign", Metadata.ASCII_STRING_MARSHALLER);
        assertEquals("app-key", first.get(key));
        // The session header is Base64 of colon-separated text. Its first part has 36 characters,
        // the length of a UUID string. Its second part is a Unix time in seconds within a minute
        // of now.
        String[] parts = new String(Base64.decode(first.get(session), Base64.NO_WRAP), StandardCharsets.UTF_8).split(":");
        assertEquals(36, parts[0].length());
        assertTrue(Math.abs(Long.parseLong(parts[1]) - System.currentTimeMillis() / 1000L) < 60);
        // The signature is the lowercase hex SHA-256 of the secret, then the session header as
        // sent (still Base64), then the key.
        assertEquals(sha256("app-secret" + first.get(session) + "app-key"), first.get(sign));
        // Two calls must get different sessions, so each call is signed afresh.
        assertNotEquals(first.get(session), second.get(session));
    }

    @Test
    public void failedEventMovesToTheErrorTableAndBackAtTheNextStart() {
        // Marks the network down before the helper is built, so the row read next is still in the
        // event table.
        setNetworkConnected(mContext, false);
        MagpieEventHelper helper = new MagpieEventHelper(mContext);
        helper.addEvent(new MagpieEvent("level_fail"), false);
        MagpieDatabase database = database(mContext);
        String uuid = database.magpieDao().getAll().get(0).event_id;

        // as MagpieServer reports an event that failed three times
        helper.onEventChange(uuid, false);
        // Passing false moves the row: the event table is empty and the error table holds the same
        // uuid.
        assertEquals(0, database.magpieDao().count());
        assertEquals(uuid, database.magpieErrorDao().getAll().get(0).event_id);

        // A new helper plays the next start. Building it copies the error rows back into the event
        // table and empties the error table.
        new MagpieEventHelper(mContext);
        assertEquals(uuid, database.magpieDao().getAll().get(0).event_id);
        assertTrue(database.magpieErrorDao().getAll().isEmpty());
    }

    /**
     * Runs applyRequestMetadata with a null RequestInfo and an executor that runs each task on the
     * calling thread, so the headers are captured before this returns. fail turns a refused call
     * into a test failure.
     */
    private static Metadata apply(MagpieCallCredentials credentials) {
        Metadata[] applied = new Metadata[1];
        credentials.applyRequestMetadata(null, Runnable::run, new CallCredentials.MetadataApplier() {
            @Override
            public void apply(Metadata headers) {
                applied[0] = headers;
            }

            @Override
            public void fail(Status status) {
                throw new AssertionError(status);
            }
        });
        return applied[0];
    }

    /**
     * %02x keeps each byte's leading zero, so the 32-byte digest always gives 64 hex characters.
     */
    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
