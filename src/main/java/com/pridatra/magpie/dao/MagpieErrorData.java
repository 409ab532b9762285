/*
 * Row of magpie_err_events with an auto-assigned int key; its data field is stored in the
 * event_data column.
 */
package com.pridatra.magpie.dao;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "magpie_err_events")
public class MagpieErrorData {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String event_id;
    @ColumnInfo(name = "event_data")
    public String data;
    public long event_local_time;
    public long event_server_time;
}
