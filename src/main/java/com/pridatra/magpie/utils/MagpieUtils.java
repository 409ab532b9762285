/*
 * Static helpers that format a microsecond timestamp as text in a fixed GMT+8 zone, give the
 * device's current UTC offset in seconds, and inspect the active network through
 * ConnectivityManager. The network result is either a connected flag or a label: WIFI, 2G through
 * 5G, MOBILE_NONE or NONE. getNetworkType passes mobile connections to getMobileNetworkType, which
 * maps the subtype to a generation.
 */
package com.pridatra.magpie.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MagpieUtils {
    public static String formatData(long micros, String pattern) {
        try {
            // The input is in microseconds, so dividing by 1000 gives the milliseconds that Date
            // expects; for example 1,700,000,000,000,000 becomes 1,700,000,000,000.
            Date date = new Date(micros / 1000);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
            // The zone is fixed, so the text does not follow the device's own zone.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            return simpleDateFormat.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    public static int getTimeZoneOffsetSeconds() {
        // getOffset includes any daylight saving in effect at this instant; for example an offset
        // of +5:30 is 19,800,000 ms, returned as 19800.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo activeNetworkInfo;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // True only if a manager exists, there is an active network and it reports connected;
            // assigning inside the expression avoids a second lookup.
            return connectivityManager != null && (activeNetworkInfo = connectivityManager.getActiveNetworkInfo()) != null && activeNetworkInfo.isConnected();
        }
        return false;
    }

    /**
     * Unlike isNetworkConnected, this does not check for a null context or manager. Any connected
     * type other than WIFI and MOBILE reports "NONE".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected()) ? activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE ? getMobileNetworkType(activeNetworkInfo) : "NONE" : "NONE";
    }

    /**
     * Only the listed network types are named; anything else is "MOBILE_NONE".
     */
    private static String getMobileNetworkType(NetworkInfo networkInfo) {
        int subtype = networkInfo.getSubtype();
        if (subtype == TelephonyManager.NETWORK_TYPE_GPRS || subtype == TelephonyManager.NETWORK_TYPE_EDGE) {
            return "2G";
        }
        if (subtype == TelephonyManager.NETWORK_TYPE_UMTS || subtype == TelephonyManager.NETWORK_TYPE_CDMA
                || subtype == TelephonyManager.NETWORK_TYPE_HSPA || subtype == TelephonyManager.NETWORK_TYPE_TD_SCDMA) {
            return "3G";
        }
        if (subtype == TelephonyManager.NETWORK_TYPE_LTE) {
            return "4G";
        }
        return subtype != TelephonyManager.NETWORK_TYPE_NR ? "MOBILE_NONE" : "5G";
    }
}
