/*
 * Turns a map of plug-in event parameters into a Bundle and logs it with Firebase Analytics under
 * the given name.
 */
package com.pridatra.unity.notification;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the plug-in's events through Firebase Analytics.
 */
public class FirebaseEvent {
    private final FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseEvent(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static FirebaseEvent getInstance(Context context) {
        // Builds a new wrapper on each call; FirebaseAnalytics.getInstance returns the shared
        // analytics object.
        return new FirebaseEvent(context);
    }

    /** Numbers go in as numbers, anything else as its text. */
    public void logEvent(String name, HashMap<String, Object> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            // Double and Float are kept as doubles. Any other Number is cut to a long, so a
            // BigDecimal of 2.7 is logged as 2.
            if (value instanceof Double || value instanceof Float) {
                bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                bundle.putLong(entry.getKey(), ((Number) value).longValue());
            } else {
                // Strings, booleans and other objects go in as text; a null value is stored as a
                // null string.
                bundle.putString(entry.getKey(), value == null ? null : value.toString());
            }
        }
        mFirebaseAnalytics.logEvent(name, bundle);
    }
}
