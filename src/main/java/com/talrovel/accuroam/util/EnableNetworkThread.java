/*
 * Runs WifiManager.enableNetwork on its own thread for the given network id, optionally disabling
 * the others. The boolean result is only logged, so callers neither wait nor learn the outcome.
 */
package com.talrovel.accuroam.util;

import android.net.wifi.WifiManager;
import android.util.Log;

final class EnableNetworkThread extends Thread {
    final WifiManager wifiManager;
    final int networkId;
    final boolean disableOthers;

    EnableNetworkThread(WifiManager wifiManager, int networkId, boolean disableOthers) {
        super();
        this.wifiManager = wifiManager;
        this.networkId = networkId;
        this.disableOthers = disableOthers;
    }

    @Override
    public final void run() {
        Log.d(WifiUtils.tag, "Calling enableNetwork!!!");
        boolean result = wifiManager.enableNetwork(networkId, disableOthers);
        Log.d(WifiUtils.tag, "And finished: " + result);
    }
}
