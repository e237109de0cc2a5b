/*
 * Asks the system connectivity service for the active network on each call, so the answer is never
 * cached.
 */
package com.galnofen.chiragtravelsco.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network right now.
 */
public class NetworkChecker {

    private final Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Some contexts return no connectivity service; that case counts as offline rather than
        // failing.
        if (manager == null) {
            return false;
        }
        NetworkInfo network = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, which also counts as
        // offline.
        return network != null && network.isConnected();
    }

    /** The same test as isConnected(), for callers that do not use the answer. */
    public void check() {
        isConnected();
    }
}
