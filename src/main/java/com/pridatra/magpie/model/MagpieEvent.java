package com.pridatra.magpie.model;

import com.google.gson.Gson;

import java.util.Map;

/**
 * An event as the game tracks it: a name and optional string parameters.
 */
public class MagpieEvent {
    public String event_name;
    /**
     * This may be null. formatEvent then adds no parameters.
     */
    public Map<String, String> event_params;

    public MagpieEvent(String eventName) {
        this.event_name = eventName;
    }

    public String getEvent_name() {
        return event_name;
    }

    /**
     * Unity sends {"event_name":"level_end","event_params":{"level":"3"}}.
     */
    public static MagpieEvent fromUnityJson(String json) {
        // Fields missing from the JSON stay null. Unknown fields are ignored.
        return new Gson().fromJson(json, MagpieEvent.class);
    }
}
