/*
 * Reacts to Wi-Fi scan results by starting a profile-managing service, but only while services are
 * enabled. With the hidden-hotspots-only setting, it starts HiddenWifiProfilesManagingService
 * alone. Otherwise it starts WifiProfilesManagingService and, unless the state is already
 * AUTHENTICATED, sends an ACTION_REINITIALIZE broadcast to the app's own package asking it to
 * re-classify the network and attempt authorization.
 */
package com.talrovel.accuroam.receivers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.model.ConnectionState;
import com.talrovel.accuroam.service.HiddenWifiProfilesManagingService;
import com.talrovel.accuroam.service.WakefulIntentService;
import com.talrovel.accuroam.service.WifiProfilesManagingService;
import com.talrovel.accuroam.util.NetworkUtils;

public class OnScanWifiResultsAvailable extends AccurisBroadcastReceiver {

    private static final String logTag = AppPreferences.getTag(OnScanWifiResultsAvailable.class);

    @Override
    public final void handleReceive(Context context, Intent intent) {
        Log.d(logTag, "WifiScanning results available.");
        NetworkUtils.logClientVersion(context);
        if (AppPreferences.isServicesEnabled(context)) {
            if(AppPreferences.isHiddenHotspotsOnly(context)) {
                Log.d(logTag, "Hidden hotspots only feature enabled, HiddenWifiProfilesManagingService invoked.");
                // Each service's WakefulIntentService lock is taken before that service is
                // started.
                WakefulIntentService.acquireStaticLock(context, HiddenWifiProfilesManagingService.class);
                context.startService(new Intent(context, HiddenWifiProfilesManagingService.class));
            } else {
                Log.d(logTag, "Starting up WifiProfilesManagingService to handle scan results.");
                WakefulIntentService.acquireStaticLock(context, WifiProfilesManagingService.class);
                context.startService(new Intent(context, WifiProfilesManagingService.class));
                // With no stored state, the NOT_CONNECTED default applies, so the reinitialize
                // broadcast is sent.
                ConnectionState connectionState = (ConnectionState) AppPreferences.getEnum(context, ConnectionState.NOT_CONNECTED);
                if(!ConnectionState.AUTHENTICATED.equals(connectionState)) {
                    Intent sendIntent = new Intent("com.mobily.accuroam.receivers.ACTION_REINITIALIZE");
                    sendIntent.setPackage(context.getPackageName());
                    // OnNetworkStateChangeReceiver only checks that this extra is present, so its
                    // true value is never read.
                    sendIntent.putExtra("EXTRA_ATTEMPT_AUTHORIZATION", true);
                    context.sendBroadcast(sendIntent);
                }
            }
        }
    }


}
