/*
 * Forwards each stage of an NTP sync to Logger. TrueTimeImpl calls syncDispatched, then
 * resolvedHost and sntpRequestFailed per host and address, and finally syncSucceeded or
 * syncFailed. Only syncSucceeded reaches the callback, with the cached NTP time in milliseconds.
 */
package com.pridatra.magpie.truetime;

import com.pridatra.magpie.utils.Logger;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.function.LongConsumer;

/**
 * Logs each step of a sync and hands the NTP time, in milliseconds, to the callback on success.
 */
public class TrueTimeLogEventListener {
    private final LongConsumer mCallback;

    public TrueTimeLogEventListener(LongConsumer callback) {
        mCallback = callback;
    }

    public void syncDispatched() {
        Logger.log("[TrueTime] sync dispatched");
    }

    public void resolvedHost(String host, InetAddress[] addresses) {
        Logger.log("[TrueTime] " + host + " resolved to " + Arrays.toString(addresses));
    }

    public void sntpRequestFailed(InetAddress address, Exception e) {
        Logger.log("[TrueTime] request to " + address + " failed: " + e);
    }

    public void syncSucceeded(long ntpTimeMillis) {
        Logger.log("[TrueTime] sync succeeded: " + ntpTimeMillis);
        // Called after logging, on the thread that ran the sync, not the thread that asked for it.
        mCallback.accept(ntpTimeMillis);
    }

    public void syncFailed(Exception e) {
        Logger.log("[TrueTime] sync failed: " + e);
    }
}
