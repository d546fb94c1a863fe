/*
 * Handles the repeating scan alarm that OnBootReceiver schedules: once the app is registered, it
 * takes the WakefulIntentService lock for WifiScanningService and then starts that service.
 */
package com.talrovel.accuroam.receivers;

import android.content.Context;
import android.content.Intent;

import com.talrovel.accuroam.service.WakefulIntentService;
import com.talrovel.accuroam.service.WifiScanningService;

public class OnScanWifiAlarmReceiver extends AccurisBroadcastReceiver {


    @Override
    public final void handleReceive(Context context, Intent intent) {
        WakefulIntentService.acquireStaticLock(context, WifiScanningService.class);
        context.startService(new Intent(context, WifiScanningService.class));
    }

}
