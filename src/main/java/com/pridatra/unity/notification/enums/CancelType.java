package com.pridatra.unity.notification.enums;

/**
 * How the game cancels an alarm. Once keeps the alarm for later days.
 */
public enum CancelType {
    // skip today's push only
    Once,
    // remove the alarm
    Always
}
