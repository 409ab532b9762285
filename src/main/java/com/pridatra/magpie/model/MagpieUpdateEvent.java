/*
 * Turns a tracked MagpieEvent into the record that is stored and sent. CreateEvent fills in a
 * fresh id, the name and params, the user and advertising ids, the time-zone offset, the NTP time
 * and the location, all read through MagpieHelper and MagpieUtils. formatMagpieEventData wraps the
 * record as a JSON row for the local database. formatEvent turns the same fields into the
 * Events.Magpie.Event protobuf message.
 */
package com.pridatra.magpie.model;

import android.content.Context;

import com.google.gson.Gson;
import com.pridatra.magpie.MagpieHelper;
import com.pridatra.magpie.dao.MagpieEventData;
import com.pridatra.magpie.utils.MagpieUtils;

import java.util.Map;
import java.util.UUID;

import Events.Magpie;

/**
 * An event as it is stored (as JSON in MagpieEventData.data) and sent; the fields are named as in
 * the Event message.
 */
public class MagpieUpdateEvent {
    /**
     * Random per event; it is also written as the database row's event_id, so the row and the sent
     * message carry the same id.
     */
    public String event_uuid;
    public String event_name;
    public Map<String, String> event_params;
    // 微秒
    public long event_timestamp;
    /**
     * Derived from event_timestamp by updateTime, so the two always change together.
     */
    public String event_date;
    public String user_pseudo_id;
    public String advertising_id;
    public int time_zone_offset_seconds;
    public String country;
    public String region;
    public String city;

    /**
     * The params map is assigned, not rebuilt, so it is the same map the MagpieEvent holds. The
     * time and location are taken at creation time.
     */
    public static MagpieUpdateEvent CreateEvent(Context context, MagpieEvent event) {
        MagpieUpdateEvent updateEvent = new MagpieUpdateEvent();
        updateEvent.event_uuid = UUID.randomUUID().toString();
        updateEvent.event_name = event.event_name;
        updateEvent.event_params = event.event_params;
        updateEvent.user_pseudo_id = MagpieHelper.getUserPseudoId(context);
        updateEvent.advertising_id = MagpieHelper.getGoogleAdvertisingId(context);
        updateEvent.time_zone_offset_seconds = MagpieUtils.getTimeZoneOffsetSeconds();
        updateEvent.updateTime(MagpieHelper.getNTPTime(context));
        updateEvent.updateGeo(context);
        return updateEvent;
    }

    /**
     * Takes microseconds, matching event_timestamp, and formats the day with the pattern yyyyMMdd
     * through MagpieUtils.formatData.
     */
    public void updateTime(long micros) {
        event_timestamp = micros;
        event_date = MagpieUtils.formatData(micros, "yyyyMMdd");
    }

    /**
     * When no IP info is stored yet, country, region and city stay null. formatEvent then sends
     * them as "".
     */
    public void updateGeo(Context context) {
        MagpieIpInfo ipInfo = MagpieHelper.getUserIpInfo(context);
        if (ipInfo == null) {
            return;
        }
        country = ipInfo.country;
        region = ipInfo.regionName;
        city = ipInfo.city;
    }

    /**
     * The server time is known only once NTP is ready; 0 marks it for MagpieEventHelper.updateEvents.
     */
    public MagpieEventData formatMagpieEventData(Context context) {
        MagpieEventData data = new MagpieEventData();
        data.event_id = event_uuid;
        data.data = new Gson().toJson(this);
        // The local time is always the creation timestamp. Only the server time depends on NTP
        // being ready.
        data.event_local_time = event_timestamp;
        data.event_server_time = MagpieHelper.getInstance().isNTPReady(context) ? event_timestamp : 0;
        return data;
    }

    /**
     * Protobuf builder setters reject null, so every string goes through orEmpty, and a null
     * params map is skipped rather than passed to putAllEventParams.
     */
    public Magpie.Event formatEvent() {
        Magpie.Event.Builder builder = Magpie.Event.newBuilder();
        if (event_params != null) {
            builder.putAllEventParams(event_params);
        }
        return builder
                .setEventUuid(orEmpty(event_uuid))
                .setEventName(orEmpty(event_name))
                .setEventTimestamp(event_timestamp)
                .setEventDate(orEmpty(event_date))
                .setUserPseudoId(orEmpty(user_pseudo_id))
                .setAdvertisingId(orEmpty(advertising_id))
                .setTimeZoneOffsetSeconds(time_zone_offset_seconds)
                .setCountry(orEmpty(country))
                .setRegion(orEmpty(region))
                .setCity(orEmpty(city))
                .build();
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
