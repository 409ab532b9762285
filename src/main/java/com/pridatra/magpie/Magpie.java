/*
 * Static entry point that forwards to the MagpieSDK singleton. initMagpie stores the keys and then
 * initialises, passing the application context in both calls. The trackEvent variants wrap a plain
 * name or a Unity JSON string into a MagpieEvent before forwarding.
 */
package com.pridatra.magpie;

import android.content.Context;

import com.pridatra.magpie.model.MagpieEvent;

public class Magpie {

    public static void initMagpie(Context context, String appKey, String appSecret) {
        MagpieSDK.getInstance().initKeys(context.getApplicationContext(), appKey, appSecret);
        MagpieSDK.getInstance().init(context.getApplicationContext());
    }

    /**
     * 是否初始化完成
     * @return 是否初始化完成
     */
    public static boolean isInitialized() {
        return MagpieSDK.getInstance().isInitialized();
    }

    public static void trackEvent(String eventName) {
        trackEvent(new MagpieEvent(eventName));
    }

    public static void trackEvent(MagpieEvent event) {
        MagpieSDK.getInstance().trackEvent(event);
    }

    public static void trackUnityEvent(String json) {
        trackEvent(MagpieEvent.fromUnityJson(json));
    }
}
