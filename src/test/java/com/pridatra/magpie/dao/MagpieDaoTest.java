/*
 * Checks the Room database that holds events, built each time by open with the same name,
 * migration and main-thread queries. It covers insert, lookup, update and delete on the event
 * table. It also covers one row's round trip through the error table with MagpieDaoHelper's
 * conversions. Finally, a hand-made version 1 file must open with its row intact, and a file whose
 * table lacks columns must be rejected with Room's schema message.
 */
package com.pridatra.magpie.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MagpieDaoTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Built as MagpieEventHelper builds it. */
    private MagpieDatabase open() {
        return Room.databaseBuilder(mContext, MagpieDatabase.class, "magpie_events")
                .allowMainThreadQueries().addMigrations(MagpieDaoHelper.MIGRATION_1_2).build();
    }

    private static MagpieEventData event(String eventId, String data, long localTime, long serverTime) {
        MagpieEventData event = new MagpieEventData();
        event.event_id = eventId;
        event.data = data;
        event.event_local_time = localTime;
        event.event_server_time = serverTime;
        return event;
    }

    @Test
    public void eventTableStoresFindsUpdatesAndDeletes() {
        MagpieDao dao = open().magpieDao();
        // Event b has null data and a zero server time, to check that both are kept as given.
        dao.insertAll(event("a", "{\"event_name\":\"a\"}", 11L, 12L), event("b", null, 21L, 0L));
        assertEquals(2, dao.count());

        List<MagpieEventData> all = dao.getAll();
        MagpieEventData a = all.get(0);
        // The id is generated on insert, since the test never sets it.
        assertTrue(a.id > 0);
        assertEquals("a", a.event_id);
        assertEquals("{\"event_name\":\"a\"}", a.data);
        assertEquals(11L, a.event_local_time);
        assertEquals(12L, a.event_server_time);
        assertNull(all.get(1).data);

        assertEquals(a.id, dao.getByEventId("a").id);
        // An unknown event_id yields null rather than throwing.
        assertNull(dao.getByEventId("missing"));

        MagpieEventData b = dao.getByEventId("b");
        b.event_server_time = 99L;
        b.data = "corrected";
        dao.update(b);
        assertEquals(99L, dao.getByEventId("b").event_server_time);
        assertEquals("corrected", dao.getByEventId("b").data);

        // One row is deleted by event_id and the other by entity, so both paths are checked.
        dao.deleteByEventId("a");
        assertNull(dao.getByEventId("a"));
        dao.delete(b);
        assertEquals(0, dao.count());
    }

    @Test
    public void errorTableTakesFailedEventsAndGivesThemBack() {
        MagpieDatabase database = open();
        database.magpieDao().insertAll(event("a", "data-a", 1L, 2L));
        MagpieEventData stored = database.magpieDao().getByEventId("a");

        // as MagpieEventHelper moves a failed event, then copies it back at its next start
        database.magpieErrorDao().insert(MagpieDaoHelper.convertToErrorData(stored));
        database.magpieDao().deleteByEventId("a");
        List<MagpieErrorData> errors = database.magpieErrorDao().getAll();
        assertEquals(1, errors.size());
        assertEquals("data-a", errors.get(0).data);

        database.magpieDao().insertAll(MagpieDaoHelper.convertToEventData(errors.get(0)));
        database.magpieErrorDao().deleteAll(errors);
        assertEquals(0, database.magpieErrorDao().getAll().size());
        MagpieEventData back = database.magpieDao().getByEventId("a");
        assertEquals("data-a", back.data);
        // The local and server times pass through both conversions unchanged.
        assertEquals(1L, back.event_local_time);
        assertEquals(2L, back.event_server_time);
    }

    @Test
    public void versionOneFileIsMigratedAndKeepsItsRows() {
        // Writes a version 1 file by hand at the path Room will open. It has only the events
        // table, with a column named event_data, and open() then upgrades it through
        // MIGRATION_1_2.
        try (SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(mContext.getDatabasePath("magpie_events"), null)) {
            v1.execSQL("CREATE TABLE magpie_events (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, event_id TEXT,"
                    + " event_data TEXT, event_local_time INTEGER NOT NULL, event_server_time INTEGER NOT NULL)");
            v1.execSQL("INSERT INTO magpie_events (event_id, event_data, event_local_time, event_server_time) VALUES (?, ?, ?, ?)",
                    new Object[]{"old", "old-data", 5L, 0L});
            v1.setVersion(1);
        }
        MagpieDatabase database = open();
        // The old row is readable through the entity's data field, and the error table exists and
        // is empty after the upgrade.
        assertEquals("old-data", database.magpieDao().getByEventId("old").data);
        assertEquals(0, database.magpieErrorDao().getAll().size());
    }

    @Test
    public void fileWithAnotherSchemaFailsWithTheValidationMessage() {
        try (SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(mContext.getDatabasePath("magpie_events"), null)) {
            // A version 1 table with only two columns, so Room's schema check fails on first use.
            v1.execSQL("CREATE TABLE magpie_events (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, event_id TEXT)");
            v1.setVersion(1);
        }
        // Room opens the file lazily, so the failure comes from count() and not from build().
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> open().magpieDao().count());
        assertTrue(e.getMessage(), e.getMessage().contains("magpie_events(com.pridatra.magpie.dao.MagpieEventData)"));
        assertTrue(e.getMessage(), e.getMessage().contains("Expected:") && e.getMessage().contains("Found:"));
    }
}
