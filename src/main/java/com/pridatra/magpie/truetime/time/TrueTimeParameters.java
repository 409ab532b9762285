/*
 * Holds how the NTP time is requested: the host pool, the socket timeout and the tries per
 * address. The Builder always produces one host, a 10 000 ms timeout and 3 tries per address.
 */
package com.pridatra.magpie.truetime.time;

import java.util.Collections;
import java.util.List;

/**
 * Where and how patiently the NTP time is asked for.
 */
public class TrueTimeParameters {
    public final List<String> ntpHostPool;
    public final int connectionTimeoutInMillis;
    public final int retryCountAgainstSingleIp;

    /**
     * Private, so instances come only from Builder.buildParams.
     */
    private TrueTimeParameters(List<String> ntpHostPool, int connectionTimeoutInMillis, int retryCountAgainstSingleIp) {
        this.ntpHostPool = ntpHostPool;
        this.connectionTimeoutInMillis = connectionTimeoutInMillis;
        this.retryCountAgainstSingleIp = retryCountAgainstSingleIp;
    }

    public static class Builder {
        public TrueTimeParameters buildParams() {
            return new TrueTimeParameters(Collections.singletonList("time.google.com"), 10_000, 3);
        }
    }
}
