package com.pridatra.magpie.truetime;

import android.os.SystemClock;

import com.pridatra.magpie.truetime.sntp.SntpImpl;

/**
 * Keeps the last SNTP result in memory; the NTP time now is that time plus the elapsed realtime
 * since it was taken.
 */
public class BasicCacheProvider {
    private SntpImpl.Result mResult;

    public synchronized void insert(SntpImpl.Result result) {
        mResult = result;
    }

    public synchronized long now() {
        // This throws NullPointerException before the first insert. Elapsed realtime ignores
        // wall-clock changes. Example: NTP 1000 taken at elapsed 500, now at elapsed 800, gives
        // 1300.
        return mResult.ntpTimeMillis + (SystemClock.elapsedRealtime() - mResult.elapsedRealtimeMillis);
    }
}
