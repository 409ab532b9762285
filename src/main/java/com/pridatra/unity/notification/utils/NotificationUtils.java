package com.pridatra.unity.notification.utils;

import java.util.Calendar;

public class NotificationUtils {
    /**
     * The next wall-clock time at hour:minute strictly after now: today, or else tomorrow.
     */
    public static long getNextAlarmPushTime(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Seconds are zeroed first, so asking at 09:30:15 for 9:30 gives a time before now, and
        // that moves to tomorrow.
        if (!next.after(now)) {
            // Calendar rolls this over the end of a month or year.
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        return next.getTimeInMillis();
    }
}
