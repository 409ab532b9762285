/*
 * Obtains the NTP time. sync logs the dispatch and hands syncNow to the coroutine dispatcher.
 * syncNow resolves every host in the pool and queries each address through SntpImpl, keeping the
 * result with the smallest round trip. It stores that result in BasicCacheProvider and reports the
 * cached time to the listener; failures go to the listener instead and the cache is left
 * unchanged.
 */
package com.pridatra.magpie.truetime.time;

import com.pridatra.magpie.truetime.BasicCacheProvider;
import com.pridatra.magpie.truetime.TrueTimeLogEventListener;
import com.pridatra.magpie.truetime.sntp.SntpImpl;

import java.io.IOException;
import java.net.InetAddress;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Asks every address of the host pool for the time and keeps the answer with the shortest round
 * trip.
 */
public class TrueTimeImpl {
    private final TrueTimeParameters mParams;
    private final CoroutineDispatcher mDispatcher;
    private final BasicCacheProvider mCache;
    private final TrueTimeLogEventListener mListener;
    private final SntpImpl mSntp;

    public TrueTimeImpl(TrueTimeParameters params, CoroutineDispatcher dispatcher, BasicCacheProvider cache,
                        TrueTimeLogEventListener listener, SntpImpl sntp) {
        mParams = params;
        mDispatcher = dispatcher;
        mCache = cache;
        mListener = listener;
        mSntp = sntp;
    }

    public void sync() {
        mListener.syncDispatched();
        // Runs on the dispatcher, so the network work does not block the caller of sync.
        mDispatcher.dispatch(EmptyCoroutineContext.INSTANCE, this::syncNow);
    }

    private void syncNow() {
        SntpImpl.Result best = null;
        Exception failure = null;
        for (String host : mParams.ntpHostPool) {
            InetAddress[] addresses;
            try {
                addresses = InetAddress.getAllByName(host);
            } catch (IOException e) {
                // A host that cannot be resolved is skipped; the error is kept in case no address
                // succeeds.
                failure = e;
                continue;
            }
            mListener.resolvedHost(host, addresses);
            for (InetAddress address : addresses) {
                // Each address gets up to retryCountAgainstSingleIp tries. The break ends them at
                // the first success, so every address contributes at most one result.
                for (int i = 0; i < mParams.retryCountAgainstSingleIp; i++) {
                    try {
                        SntpImpl.Result result = mSntp.requestTime(address, mParams.connectionTimeoutInMillis);
                        // A strict comparison, so on equal round trips the earlier answer is kept.
                        if (best == null || result.roundTripDelayMillis < best.roundTripDelayMillis) {
                            best = result;
                        }
                        break;
                    } catch (IOException e) {
                        failure = e;
                        mListener.sntpRequestFailed(address, e);
                    }
                }
            }
        }
        if (best == null) {
            // Reports the last error seen, whether it came from resolving a host or from a
            // request.
            mListener.syncFailed(failure);
            return;
        }
        // Must come before now(), which reads the cached result.
        mCache.insert(best);
        mListener.syncSucceeded(mCache.now());
    }
}
