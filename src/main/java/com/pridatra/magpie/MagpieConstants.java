/*
 * Shared string constants for the Magpie code. They cover the collector and IP lookup addresses,
 * names of default and debug events, user-data keys, storage and database names, and the worker
 * name. MagpieEventHelper uses MAGPIE_LOCAL_EVENTS as its Room database name.
 */
package com.pridatra.magpie;

public class MagpieConstants {
    public static final String TAG = "Magpie";

    /**
     * Event collector address; the IP lookup endpoint below is a separate service reached over
     * HTTPS.
     */
    public static final String MAGPIE_SEVER_URL = "collector.example";

    public static final String MAGPIE_IP_SEVER_URL = "https://pro.ip-api.com/json/?key=YOUR_IP_API_KEY";

    public static final String MAGPIE_DEFAULT_EVENT_FIRST_OPEN = "first_open";
    public static final String MAGPIE_DEFAULT_EVENT_SESSION_START = "session_start";

    // event debug
    public static final String MAGPIE_DEBUG_EVENT_NET_STATE = "magpie_net_state";
    /**
     * Debug event names come in outcome groups: adding an event with its failure, and sending an
     * event with its success and error variants.
     */
    public static final String MAGPIE_DEBUG_EVENT_NET_AVAILABLE = "magpie_net_available";
    public static final String MAGPIE_DEBUG_EVENT_ADD_EVENT = "magpie_add_event";
    public static final String MAGPIE_DEBUG_EVENT_ADD_EVENT_FAILED = "magpie_add_event_failed";
    public static final String MAGPIE_DEBUG_EVENT_SEND_EVENT = "magpie_send_event";
    public static final String MAGPIE_DEBUG_EVENT_SEND_EVENT_SUC = "magpie_send_event_suc";
    public static final String MAGPIE_DEBUG_EVENT_SEND_EVENT_ERROR = "magpie_send_event_err";

    // user data
    public static final String MAGPIE_USER_PSEUDO_ID = "app_instance_id";
    public static final String MAGPIE_GOOGLE_ADVERTISING_ID = "google_advertising_id";
    public static final String MAGPIE_USER_IP_INFO = "user_ip_info";

    // storage
    public static final String MAGPIE_USER_TOKEN = "magpie_token";

    // db
    public static final String MAGPIE_LOCAL_EVENTS = "magpie_events";

    // worker
    public static final String MAGPIE_WORKER_NAME = "magpie_worker";

    /**
     * Key name for an NTP-based time, kept apart from the grouped keys above.
     */
    public static final String MAGPIE_NTP_TIME = "user_ntp_time";

}
