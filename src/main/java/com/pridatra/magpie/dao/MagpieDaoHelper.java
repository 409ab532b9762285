/*
 * Holds the schema step from version 1 to 2, which adds the magpie_err_events table. Two
 * converters move an event between the event and error entities by copying its event id, data and
 * both times.
 */
package com.pridatra.magpie.dao;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class MagpieDaoHelper {
    public final static Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Column names, types and NOT NULL flags match the magpie_err_events layout that
            // schema validation expects, so upgraded databases pass the check on open.
            database.execSQL(
                    "CREATE TABLE magpie_err_events (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " event_id TEXT," +
                    " event_data TEXT," +
                    " event_local_time INTEGER NOT NULL," +
                    " event_server_time INTEGER NOT NULL)");
        }
    };
    /**
     * The id field is not copied.
     */
    public static MagpieErrorData convertToErrorData(final MagpieEventData event) {
        MagpieErrorData error = new MagpieErrorData();
        error.event_id = event.event_id;
        error.data = event.data;
        error.event_local_time = event.event_local_time;
        error.event_server_time = event.event_server_time;
        return error;
    }

    public static MagpieEventData convertToEventData(final MagpieErrorData error){
        MagpieEventData event = new MagpieEventData();
        event.event_id = error.event_id;
        event.data = error.data;
        event.event_local_time = error.event_local_time;
        event.event_server_time = error.event_server_time;
        return event;
    }
}
