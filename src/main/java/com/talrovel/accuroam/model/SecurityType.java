/*
 * Classifies Wi-Fi security from a scan result's capability text or from a saved configuration,
 * and decides whether two types count as compatible.
 */
package com.talrovel.accuroam.model;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

/**
 * The encryption standard for the secure network
 */
public enum SecurityType {
    OPEN,
    WEP,
    WPA,
    WPA2,
    EAP;

    /**
     * Order matters for the substring test: "WPA" also occurs inside "WPA2", so WPA2 must be tried
     * before WPA. OPEN is left out because it is the fallback.
     */
    public static final SecurityType[] PRIORITY_ORDER = {EAP, WPA2, WPA, WEP};

    public static SecurityType fromScanResult(ScanResult net) {
        String capabilities = net.capabilities;

        for (int i = 0; i < PRIORITY_ORDER.length; i++) {
            if (capabilities.contains(PRIORITY_ORDER[i].toString())) {
                return PRIORITY_ORDER[i];
            }
        }

        return OPEN;
    }

    /**
     * Saved configurations never yield WPA2: PSK key management maps to WPA, EAP or 802.1X maps to
     * EAP, a set first WEP key maps to WEP, and anything else maps to OPEN.
     */
    public static SecurityType fromWifiConfiguration(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return WPA;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return EAP;
        } else if (config.wepKeys[0] != null) {
            return WEP;
        }

        return OPEN;
    }

    private boolean isWpa() {
        return this == WPA || this == WPA2;
    }

    public final boolean isOpen() {
        return this == OPEN;
    }

    /**
     * Equal types match, and WPA and WPA2 match each other in either order; null matches nothing.
     */
    public final boolean isCompatibleWith(SecurityType another) {
        if (another != null) {
            if (this == another) {
                return true;
            } else if (this.isWpa() && another.isWpa()) {
                return true;
            }
        }

        return false;
    }
}
