/*
 * Room database at schema version 2 over the event and error entities, with a DAO for each.
 */
package com.pridatra.magpie.dao;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {MagpieEventData.class, MagpieErrorData.class}, version = 2)
public abstract class MagpieDatabase extends RoomDatabase {
    public abstract MagpieDao magpieDao();
    public abstract MagpieErrorDao magpieErrorDao();
}
