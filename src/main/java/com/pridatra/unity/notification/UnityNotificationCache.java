/*
 * Keeps the notification plug-in's state in SharedPreferencesUtils. All alarms sit as one JSON map
 * under a single key, so each change reads the whole map, edits it and writes it back inside a
 * synchronized method. Separate keys hold a request code per alarm id, the next free code, the
 * date an alarm was last pushed or skipped, and the click action of the last tapped notification.
 */
package com.pridatra.unity.notification;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridatra.unity.notification.model.AlarmInfo;
import com.pridatra.unity.notification.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stored alarms, their request codes, the pushes done or skipped today, and the action of the
 * last clicked notification.
 */
public class UnityNotificationCache {
    private static final String KEY_ALARM_INFOS = "alarm_infos";
    private static final String KEY_REQUEST_CODE = "request_code_";
    private static final String KEY_NEXT_REQUEST_CODE = "next_request_code";
    private static final String KEY_SKIP_ALARM = "skip_alarm_";
    private static final String KEY_CLICK_ACTION = "notification_click_action";
    /**
     * Request codes are handed out upward from here. Since stored codes are never 0, 0 can mean
     * "none yet".
     */
    private static final int FIRST_REQUEST_CODE = 1000;

    /**
     * Created on first use by getInstance; callers share one instance, so the synchronized methods
     * exclude one another.
     */
    private static UnityNotificationCache instance;

    public static synchronized UnityNotificationCache getInstance() {
        if (instance == null) {
            instance = new UnityNotificationCache();
        }
        return instance;
    }

    public synchronized void saveAlarmInfo(Context context, AlarmInfo alarmInfo) {
        Map<String, AlarmInfo> infos = readAlarmInfos(context);
        // Saving an id that already exists replaces that alarm.
        infos.put(alarmInfo.id, alarmInfo);
        writeAlarmInfos(context, infos);
    }

    public synchronized void removeAlarmInfo(Context context, String alarmId) {
        Map<String, AlarmInfo> infos = readAlarmInfos(context);
        infos.remove(alarmId);
        writeAlarmInfos(context, infos);
    }

    public synchronized AlarmInfo getAlarmInfo(Context context, String alarmId) {
        return readAlarmInfos(context).get(alarmId);
    }

    public synchronized List<AlarmInfo> getAlarmInfoList(Context context) {
        // A new list; changing it does not touch what is stored.
        return new ArrayList<>(readAlarmInfos(context).values());
    }

    /** Each alarm id keeps the request code it was first given. */
    public synchronized int getNotificationRequestCode(Context context, String alarmId) {
        SharedPreferencesUtils preferences = SharedPreferencesUtils.getInstance(context);
        // For example, the first alarm gets 1000 and the next free code becomes 1001. A second
        // alarm then gets 1001, and asking again for the first still returns 1000.
        int requestCode = preferences.get(KEY_REQUEST_CODE + alarmId, 0);
        if (requestCode == 0) {
            requestCode = preferences.get(KEY_NEXT_REQUEST_CODE, FIRST_REQUEST_CODE);
            preferences.put(KEY_NEXT_REQUEST_CODE, requestCode + 1);
            preferences.put(KEY_REQUEST_CODE + alarmId, requestCode);
        }
        return requestCode;
    }

    /** Records that this alarm's push is done, or skipped, for today. */
    public synchronized void addSkipAlarm(Context context, String alarmId) {
        // Stores today's date as yyyyMMdd, not a flag, so the mark lapses by itself when the day
        // changes.
        SharedPreferencesUtils.getInstance(context).put(KEY_SKIP_ALARM + alarmId, today());
    }

    public synchronized boolean checkCanPushAlarm(Context context, AlarmInfo alarmInfo) {
        // Pushing is allowed unless the stored date equals today; an alarm marked yesterday, or
        // never, may push.
        return !today().equals(SharedPreferencesUtils.getInstance(context).get(KEY_SKIP_ALARM + alarmInfo.id, ""));
    }

    public void setNotificationClickAction(Context context, String action) {
        SharedPreferencesUtils.getInstance(context).put(KEY_CLICK_ACTION, action);
    }

    private static String today() {
        // Uses the device's default time zone, so "today" changes at local midnight.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static Map<String, AlarmInfo> readAlarmInfos(Context context) {
        String json = SharedPreferencesUtils.getInstance(context).get(KEY_ALARM_INFOS, "");
        // Gson returns null for the empty default string, which becomes an empty map below.
        Map<String, AlarmInfo> infos = new Gson().fromJson(json, new TypeToken<LinkedHashMap<String, AlarmInfo>>() {}.getType());
        return infos == null ? new LinkedHashMap<>() : infos;
    }

    private static void writeAlarmInfos(Context context, Map<String, AlarmInfo> infos) {
        SharedPreferencesUtils.getInstance(context).put(KEY_ALARM_INFOS, new Gson().toJson(infos));
    }
}
