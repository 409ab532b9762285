package com.pridatra.magpie.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MagpieUtils {
    /**
     * The input is divided by 1000 before it becomes a Date, so it is read as microseconds:
     * 1,700,000,000,000,000 gives a Date of 1,700,000,000,000 ms. Output is always in GMT+8. An
     * invalid pattern returns "" instead of throwing.
     */
    public static String formatData(long j, String str) {
        try {
            Date date = new Date(j / 1000);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(str, Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            return simpleDateFormat.format(date);
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Includes daylight saving in effect now, so UTC+8 gives 28800 and a half-hour zone gives
     * 1800.
     */
    public static int getTimeZoneOffsetSeconds() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    /**
     * A null context, no ConnectivityManager or no active network all count as not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo activeNetworkInfo;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            return (connectivityManager == null || (activeNetworkInfo = connectivityManager.getActiveNetworkInfo()) == null || !activeNetworkInfo.isConnected()) ? false : true;
        }
        return false;
    }

    /**
     * Unlike isNetworkConnected, this does not check for a null context or manager. Type 1 is WIFI
     * and 0 is MOBILE; any other connected type reports "NONE".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected()) ? activeNetworkInfo.getType() == 1 ? "WIFI" : activeNetworkInfo.getType() == 0 ? getMobileNetworkType(activeNetworkInfo) : "NONE" : "NONE";
    }

    /**
     * Subtype codes are TelephonyManager NETWORK_TYPE values: 1/2 GPRS/EDGE, 3/4/10/17
     * UMTS/CDMA/HSPA/TD-SCDMA, 13 LTE, 20 NR. Anything else is "MOBILE_NONE".
     */
    private static String getMobileNetworkType(NetworkInfo networkInfo) {
        int subtype = networkInfo.getSubtype();
        if (subtype == 1 || subtype == 2) {
            return "2G";
        }
        if (subtype == 3 || subtype == 4 || subtype == 10 || subtype == 17) {
            return "3G";
        }
        if (subtype == 13) {
            return "4G";
        }
        return subtype != 20 ? "MOBILE_NONE" : "5G";
    }
}
