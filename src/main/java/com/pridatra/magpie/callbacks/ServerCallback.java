package com.pridatra.magpie.callbacks;

/**
 * Reports per-key boolean status changes through onEventChange, then a single onFinished.
 */
public interface ServerCallback {
    public void onEventChange(String key, boolean status);
    public void onFinished();
}
