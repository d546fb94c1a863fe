/*
 * A one-shot telephony listener that OnBootReceiver registers at boot, holding the context, alarm
 * manager and telephony manager it is handed. The alarm manager schedules the delayed authorize
 * broadcast, and the telephony manager is kept so the listener can unregister itself after the
 * first in-service state.
 */
package com.talrovel.accuroam.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

/**
 * Once the phone is in service, schedules an authorization broadcast if Wi-Fi
 * is enabled, then stops listening.
 */
final class ServiceStateListener extends PhoneStateListener {

    final Context context;

    final AlarmManager alarmManager;

    final TelephonyManager telephonyManager;

    ServiceStateListener(Context context,
            AlarmManager alarmManager, TelephonyManager telephonyManager) {
        this.context = context;
        this.alarmManager = alarmManager;
        this.telephonyManager = telephonyManager;
    }

    @Override
    public final void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        // Any state other than STATE_IN_SERVICE leaves the listener registered for the next
        // change.
        if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled() && (wifiManager.getConnectionInfo() != null)) {
                Intent authorizedIntent = new Intent("com.mobily.accuroam.receivers.ACTION_AUTHORIZE");
                authorizedIntent.setPackage(context.getPackageName());
                // FLAG_ONE_SHOT lets the PendingIntent be used once; the alarm fires 5000 ms after
                // now on the elapsed-realtime clock and wakes the device.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                        authorizedIntent, PendingIntent.FLAG_ONE_SHOT);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                        + 5000, pendingIntent);
            }
            // Unregistering happens even when no alarm was set, so a boot with Wi-Fi off never
            // schedules the authorize broadcast from here.
            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
        }
    }
}
