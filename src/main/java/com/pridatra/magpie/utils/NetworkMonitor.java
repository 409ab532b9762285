/*
 * Registers a ConnectivityManager callback limited to networks with internet capability and passes
 * each availability event on to a MagpieNetworkCallback, logging both availability and loss. The
 * registered callback is kept in mCallback so that stopNetworkCallback can unregister that same
 * object, which means start must come before stop for stop to have any effect.
 */
package com.pridatra.magpie.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.pridatra.magpie.callbacks.MagpieNetworkCallback;

public class NetworkMonitor {
    /**
     * Null until start registers a callback and again after stop; unregistering needs this exact
     * instance.
     */
    private ConnectivityManager.NetworkCallback mCallback;

    public void startNetworkCallback(Context context, final MagpieNetworkCallback magpieNetworkCallback) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            // Without a manager nothing is registered and mCallback keeps its earlier value.
            return;
        }
        // Only networks that offer internet trigger onAvailable.
        NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        this.mCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                Logger.log("NetworkMonitor onAvailable");
                // Runs on the connectivity callback thread, so the listener is called there too.
                magpieNetworkCallback.onAvailable();
            }

            @Override
            public void onLost(Network network) {
                // Loss is only logged; the MagpieNetworkCallback is not told.
                super.onLost(network);
                Logger.log("NetworkMonitor onLost");
            }
        };
        connectivityManager.registerNetworkCallback(request, this.mCallback);
    }

    /**
     * Safe to call before start or twice: with no registered callback nothing is unregistered.
     */
    public void stopNetworkCallback(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (this.mCallback != null) {
                connectivityManager.unregisterNetworkCallback(this.mCallback);
                this.mCallback = null;
            }
        }
    }
}
