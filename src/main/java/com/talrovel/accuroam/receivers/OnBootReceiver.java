/*
 * Sets up the app's periodic work, either at boot or when re-run by the app. A boot delivery
 * resets stored state and registers a ServiceStateListener. Then, if the app is registered and
 * auto-start applies, it may turn on Wi-Fi or show a notification, and it reschedules repeating
 * alarms for OnScanWifiAlarmReceiver and OnWisprKeepAliveReceiver. It also starts CallHomeService
 * with the startup trigger and LocationService, and finally marks periodic services enabled.
 */
package com.talrovel.accuroam.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.Notifications;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.model.AutoConnectMode;
import com.talrovel.accuroam.model.ConnectionState;
import com.talrovel.accuroam.service.CallHomeService;
import com.talrovel.accuroam.service.CallHomeTrigger;
import com.talrovel.accuroam.service.LocationService;

public class OnBootReceiver extends AccurisBroadcastReceiver {

    private static final String logTag = AppPreferences.getTag(OnBootReceiver.class);

    @Override
    public final void handleReceive(Context context, Intent intent) {
        // An intent carrying the "statredByUs" extra is treated as not a boot delivery; only
        // intents lacking it take the boot-only steps.
        boolean mayBeOnBoot = intent != null && !intent.hasExtra("statredByUs");
        Log.d(logTag, "OnBootReceiver: " + mayBeOnBoot);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mayBeOnBoot) {
            // Periodic services are flagged off and the connection state is reset to
            // NOT_CONNECTED. The flag returns to true only after the scheduling below runs, so if
            // the app is unregistered or auto-start is off, it stays false.
            AppPreferences.setBoolean(context, "periodicServicesEnabled", false);
            AppPreferences.setEnum(context, ConnectionState.NOT_CONNECTED);
            Context applicationContext = context.getApplicationContext();
            TelephonyManager telephonyManager =
                    (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
            // The listener is given the application context rather than the receiver's, since it
            // keeps listening after this method returns; it unregisters itself once the phone is
            // in service.
            PhoneStateListener pls = new ServiceStateListener(
                    applicationContext, alarmManager, telephonyManager);
            telephonyManager.listen(pls, PhoneStateListener.LISTEN_SERVICE_STATE);
        }
        boolean registered = AppPreferences.getBoolean(context, "registered");
        // Because && binds tighter than ?:, autoStart is false only for a boot delivery with
        // automaticStartup off; e.g. mayBeOnBoot=false gives true whatever the preference holds.
        boolean autoStart = mayBeOnBoot && !AppPreferences.getBoolean(context,
                "automaticStartup") ? false : true;
        if (registered && autoStart) {
            if (mayBeOnBoot) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // Acts only when Wi-Fi is off and not already turning on: ASK shows the status
                // notification, AUTO enables Wi-Fi, and any other mode does nothing.
                if (!wifiManager.isWifiEnabled() && (wifiManager.getWifiState()
                        != WifiManager.WIFI_STATE_ENABLING)) {
                    AutoConnectMode autoConnectMode =
                            (AutoConnectMode) AppPreferences.getEnum(context, AutoConnectMode.DEFAULT);
                    switch (autoConnectMode) {
                        case ASK:
                            Notifications.showStatusNotification(context);
                            break;
                        case AUTO:
                            wifiManager.setWifiEnabled(true);
                            break;
                        default:
                            break;
                    }
                }
            }
            Intent wifiScanIntent = new Intent(context, OnScanWifiAlarmReceiver.class);
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists, and one is then
            // created; otherwise the existing alarm is cancelled so the old schedule is dropped
            // before the new one is set.
            PendingIntent wifiPendingIntent = PendingIntent.getBroadcast(context, 0, wifiScanIntent,
                    PendingIntent.FLAG_NO_CREATE);
            if (wifiPendingIntent == null) {
                wifiPendingIntent = PendingIntent.getBroadcast(context, 0, wifiScanIntent, 0);
            } else {
                // Cancel the existing alarm before scheduling it again
                alarmManager.cancel(wifiPendingIntent);
            }
            int wifiScanInterval =
                    context.getResources().getInteger(R.integer.config_wifi_scanning_interval_millis);
            // The first scan is due immediately and then repeats at the configured interval;
            // inexact repeating lets the system shift deliveries.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(), wifiScanInterval, wifiPendingIntent);
            // Alarm for WISPr Keep Alive
            Intent wisprKeepAliveIntent = new Intent(context, OnWisprKeepAliveReceiver.class);
            PendingIntent wisprKeepAlivePendingIntent = PendingIntent.getBroadcast(context, 0,
                    wisprKeepAliveIntent, PendingIntent.FLAG_NO_CREATE);
            if (wisprKeepAlivePendingIntent == null) {
                wisprKeepAlivePendingIntent = PendingIntent.getBroadcast(context, 0, wisprKeepAliveIntent,
                        0);
            } else {
                // Cancel the existing alarm before scheduling it again
                alarmManager.cancel(wisprKeepAlivePendingIntent);
            }
            int wisprKeepAliveIntervalInSeconds =
                    context.getResources().getInteger(R.integer.config_wispr_keep_alive_timer_in_seconds);
            // Seconds become milliseconds, e.g. 300 s gives 300000 ms; unlike the scan alarm, the
            // first keep-alive fires one full interval after now.
            int wisprKeepAliveMillis = wisprKeepAliveIntervalInSeconds * 1000;
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + wisprKeepAliveMillis, wisprKeepAliveMillis,
                    wisprKeepAlivePendingIntent);
            // Call home on startup
            Intent callHomeInitIntent = new Intent(context, CallHomeService.class);
            callHomeInitIntent.putExtra("callHomeAlarmTrigger",
                    CallHomeTrigger.STARTUP.toString());
            context.startService(callHomeInitIntent);
            // Start location service
            Intent locationIntent = new Intent(context, LocationService.class);
            context.startService(locationIntent);
            // Set only after every alarm and service above has been started.
            AppPreferences.setBoolean(context, "periodicServicesEnabled", true);
            Notifications.showStatusNotification(context);
        }
    }
}
