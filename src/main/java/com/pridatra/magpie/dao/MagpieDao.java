/*
 * Declares Room access to the magpie_events table: batch insert, delete and update of an entity
 * matched on its id key, removal and lookup by the event_id column, a full read and a row count.
 */
package com.pridatra.magpie.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface MagpieDao {

    @Insert
    void insertAll(MagpieEventData... events);

    @Delete
    void delete(MagpieEventData event);

    @Update
    void update(MagpieEventData event);

    @Query("DELETE FROM magpie_events WHERE event_id = :eventId")
    void deleteByEventId(String eventId);

    @Query("SELECT * From magpie_events")
    List<MagpieEventData> getAll();

    @Query("SELECT * FROM magpie_events WHERE event_id = :eventId")
    MagpieEventData getByEventId(String eventId);

    @Query("SELECT COUNT(*) FROM magpie_events")
    int count();

}
