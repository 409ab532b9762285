/*
 * Declares a callback with one method, onAvailable, which takes no arguments.
 */
package com.pridatra.magpie.callbacks;

public interface MagpieNetworkCallback {
    void onAvailable();
}
