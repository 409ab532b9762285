package com.pridatra.magpie.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class DeviceInfoHelper {
    /**
     * Blocks on Play services, so it is called off the main thread; "" when the id can't be had.
     */
    public static String getGoogleAdvertisingId(Context context) {
        try {
            // Any exception gives "" instead of reaching the caller.
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            Logger.log("Error getting advertising id " + e.getMessage());
            return "";
        }
    }
}
