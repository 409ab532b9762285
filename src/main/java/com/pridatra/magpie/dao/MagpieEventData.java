/*
 * Row of the magpie_events table, with an auto-assigned int key and event strings and times.
 */
package com.pridatra.magpie.dao;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "magpie_events")
public class MagpieEventData {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String event_id;
    public String data;
    public long event_local_time;
    public long event_server_time;
}
