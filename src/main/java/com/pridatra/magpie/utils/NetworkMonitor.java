package com.pridatra.magpie.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

import com.pridatra.magpie.callbacks.MagpieNetworkCallback;

public class NetworkMonitor {
    private ConnectivityManager.NetworkCallback mCallback;

    /**
     * Holds one callback at a time. A second start overwrites mCallback without unregistering the
     * first, so stop would only remove the latest one.
     */
    public void startNetworkCallback(Context context, final MagpieNetworkCallback magpieNetworkCallback) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager == null) {
            return;
        }
        // Capability 12 is NET_CAPABILITY_INTERNET, so only networks that offer internet trigger
        // onAvailable.
        NetworkRequest build = new NetworkRequest.Builder().addCapability(12).build();
        this.mCallback = new ConnectivityManager.NetworkCallback() {
            @Override // android.net.ConnectivityManager.NetworkCallback
            public void onAvailable(Network network) {
                super.onAvailable(network);
                Logger.log("NetworkMonitor onAvailable");
                // Runs on the ConnectivityManager callback thread, not the caller's, and can fire
                // once for each matching network.
                magpieNetworkCallback.onAvailable();
            }

            @Override // android.net.ConnectivityManager.NetworkCallback
            public void onLost(Network network) {
                super.onLost(network);
                // Loss is only logged; the Magpie callback is not told.
                Logger.log("NetworkMonitor onLost");
            }
        };
        connectivityManager.registerNetworkCallback(build, this.mCallback);
    }

    /**
     * Safe to call before start or twice: with no registered callback nothing is unregistered.
     */
    public void stopNetworkCallback(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager != null) {
            ConnectivityManager.NetworkCallback networkCallback = this.mCallback;
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
                this.mCallback = null;
            }
        }
    }
}
