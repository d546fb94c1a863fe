/*
 * Orders WifiConfiguration objects by ascending networkId; for ids 3 and 7 the result is -4, so 3
 * sorts first.
 */
package com.talrovel.accuroam.service;

import android.net.wifi.WifiConfiguration;

import java.util.Comparator;

final class NetworkIdComparator implements Comparator {


    @Override
    public final int compare(Object first, Object second) {
        WifiConfiguration firstConfiguration = (WifiConfiguration)first;
        WifiConfiguration secondConfiguration = (WifiConfiguration)second;
        return firstConfiguration.networkId - secondConfiguration.networkId;
    }
}
