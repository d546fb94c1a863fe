/*
 * Starts a Wi-Fi scan under the inherited wake lock, but only when Wi-Fi is enabled and the
 * "active" preference is true.
 */
package com.talrovel.accuroam.service;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.talrovel.accuroam.AppPreferences;

public class WifiScanningService extends WakefulIntentService {

    public WifiScanningService() {
        super("WifiService");
    }

    @Override
    final void handleIntent(Intent intent) {

        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

        if (!wifiManager.isWifiEnabled()) {
            Log.d(logTag, "Wifi disabled, silently skipping.");
        } else {
            boolean isActive = AppPreferences.getBoolean(this, "active");
            if(isActive) {
                // startScan only requests a scan; its results come later through the system.
                wifiManager.startScan();
            }
        }
    }

}
