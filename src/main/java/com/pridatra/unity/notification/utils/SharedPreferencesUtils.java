/*
 * Wraps one private SharedPreferences file named unity_notification behind typed get and put
 * overloads. Each getInstance call builds a new wrapper, but Android returns one preferences
 * object per file name, so every wrapper sees the same values.
 */
package com.pridatra.unity.notification.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The plug-in's values, in one private preferences file.
 */
public class SharedPreferencesUtils {
    private final SharedPreferences mPreferences;

    private SharedPreferencesUtils(Context context) {
        mPreferences = context.getSharedPreferences("unity_notification", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtils getInstance(Context context) {
        return new SharedPreferencesUtils(context);
    }

    public boolean get(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public int get(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public String get(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    /**
     * apply() changes the in-memory values at once and writes to disk in the background, so a get
     * right after a put already sees the new value.
     */
    public void put(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void put(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
