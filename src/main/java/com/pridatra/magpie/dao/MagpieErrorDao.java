/*
 * Declares Room access to magpie_err_events: single insert, deletion of one entity or a list by
 * key, removal by event_id, and a full read; there is no update or count.
 */
package com.pridatra.magpie.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface MagpieErrorDao {

    @Insert
    void insert(MagpieErrorData event);

    @Delete
    void delete(MagpieErrorData event);

    @Delete
    void deleteAll(List<MagpieErrorData> events);

    @Query("DELETE FROM magpie_err_events WHERE event_id = :eventId")
    void deleteByEventId(String eventId);

    @Query("SELECT * From magpie_err_events")
    List<MagpieErrorData> getAll();

}
