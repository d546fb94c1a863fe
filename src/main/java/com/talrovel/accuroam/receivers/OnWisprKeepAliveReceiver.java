/*
 * Re-runs WISPr on each keep-alive alarm for an AUTHENTICATED session. It extends
 * BroadcastReceiver directly, so unlike the other receivers it skips the registration check. WISPr
 * starts only while services are enabled, the stored state is AUTHENTICATED and a connected SSID
 * is found; it runs with the success notification off, authenticated networks allowed and no call
 * home.
 */
package com.talrovel.accuroam.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.model.ConnectionState;
import com.talrovel.accuroam.util.WifiUtils;

public class OnWisprKeepAliveReceiver extends BroadcastReceiver {

    private static final String logTag = AppPreferences.getTag(OnWisprKeepAliveReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(logTag, "WISPr Keep Alive...");
        if (AppPreferences.isServicesEnabled(context)) {
            ConnectionState connectionState = (ConnectionState) AppPreferences.getEnum(context,
                    ConnectionState.NOT_CONNECTED);
            // NOT_CONNECTED is the default when nothing is stored, so that case only logs.
            if (!connectionState.equals(ConnectionState.AUTHENTICATED)) {
                Log.d(logTag, "Current connection state: " + connectionState
                        + " != AUTHENTICATED. WISPr service not started.");
            } else {
                String ssid = WifiUtils.getConnectedSsid(context);
                if (ssid == null) {
                    Log.d(logTag, "We are AUTHENTICATED but cannot get current SSID, "
                            + "maybe just diconnected and new state has not yet been reflected in DB.");
                } else {
                    OnNetworkStateChangeReceiver.startWisprAuthorization(context, ssid, false, true, false);
                }
            }
        }
    }
}
