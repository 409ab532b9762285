package com.pridatra.magpie.utils;

import android.util.Log;

import com.pridatra.magpie.MagpieConstants;

public class Logger {
    public static void log(String str) {
        // Output appears only when the "Magpie" tag is enabled at verbose, for example through a
        // log.tag property.
        if (Log.isLoggable(MagpieConstants.TAG, Log.VERBOSE)) {
            Log.d(MagpieConstants.TAG, str);
        }
    }
}
