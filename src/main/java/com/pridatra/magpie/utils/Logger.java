package com.pridatra.magpie.utils;

import android.util.Log;

public class Logger {
    public static void log(String str) {
        // Level 2 is Log.VERBOSE, so output appears only when the "Magpie" tag is enabled at
        // verbose, for example through a log.tag property.
        if (Log.isLoggable("Magpie", 2)) {
            Log.d("Magpie", str);
        }
    }
}
