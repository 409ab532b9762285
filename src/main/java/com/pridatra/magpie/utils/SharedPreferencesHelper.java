package com.pridatra.magpie.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's values (token, ids, IP info, NTP delta), kept in one private preferences file.
 */
public class SharedPreferencesHelper {
    private final SharedPreferences mPreferences;

    private SharedPreferencesHelper(Context context) {
        // The application context keeps the helper from holding on to an activity.
        mPreferences = context.getApplicationContext().getSharedPreferences("magpie_sdk", Context.MODE_PRIVATE);
    }

    /** Android keeps one SharedPreferences per file, so every helper reads and writes the same values. */
    public static SharedPreferencesHelper getInstance(Context context) {
        return new SharedPreferencesHelper(context);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background. Reads see the new value at once.
        mPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        // This throws ClassCastException when the key holds a value of another type.
        return mPreferences.getLong(key, defValue);
    }
}
