package com.pridatra.magpie.callbacks;

/**
 * Reports through onEventChange, by uuid, whether each event was sent or failed. Nothing in the
 * SDK calls onFinished.
 */
public interface ServerCallback {
    public void onEventChange(String uuid, boolean succeed);
    public void onFinished();
}
