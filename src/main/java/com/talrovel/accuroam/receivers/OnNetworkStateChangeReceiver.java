/*
 * Tracks Wi-Fi connectivity and drives WISPr login and logoff. handleReceive dispatches on the
 * app's own initialize, reinitialize, authorize and server log-off actions, and on Wi-Fi
 * connection and state changes. authenticateCurrentNetwork classifies the connected network into a
 * ConnectionState that is stored and broadcast, and only an accuroam network's SSID leads on to
 * startWisprAuthorization, which starts WisprIntentService under a wake lock. handleReceive must
 * set mWifiManager before authenticateCurrentNetwork reads it. The stored ConnectionState is the
 * state shared between calls: logOff acts only while it is AUTHENTICATED, so the disconnect and
 * Wi-Fi-off paths call logOff before overwriting it.
 */
package com.talrovel.accuroam.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.Notifications;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.database.HotSpotDao;
import com.talrovel.accuroam.model.ConnectionState;
import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.model.hotspot.SsidType;
import com.talrovel.accuroam.service.WakefulIntentService;
import com.talrovel.accuroam.service.WisprIntentService;
import com.talrovel.accuroam.util.ClockOffset;
import com.talrovel.accuroam.util.LocationUtils;
import com.talrovel.accuroam.util.WifiUtils;

import java.util.Date;
import java.util.List;

public class OnNetworkStateChangeReceiver extends AccurisBroadcastReceiver {

    private static final String logTag = AppPreferences.getTag(OnNetworkStateChangeReceiver.class);

    /**
     * Refreshed on each handleReceive; only authenticateCurrentNetwork reads it.
     */
    private WifiManager mWifiManager;

    /**
     * Stores the new state, then sends it as a broadcast limited to this package, carrying the
     * same extra keys that OnAuthorizeReceiver reads; ssid may be null.
     */
    public static void broadcastConnectionState(Context context, ConnectionState connectionState,
            String ssid) {
        Log.d(logTag, "Broadcasting connection state: " + connectionState);
        AppPreferences.setEnum(context, connectionState);
        Intent intent = new Intent("com.mobily.accuroam.receivers.ACTION_CONNECTION_STATE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("EXTRA_CONNECTION_STATE", connectionState);
        intent.putExtra("SSID", ssid);
        context.sendBroadcast(intent);
    }

    /**
     * Starts {@link WisprIntentService}, unless the user has seen the terms and
     * conditions without accepting them.
     */
    public static void startWisprAuthorization(Context context, String ssid, boolean notifySuccess,
            boolean networkWasAuthenticated, boolean triggerCallHome) {
        // When the stopWispr flag is set, only a warning notification is shown and no service
        // starts.
        if (AppPreferences.getBoolean(context, "stopWispr")) {
            Log.w(logTag, "User have seen terms and conditions "
                    + "but has not accepted them. Not performing WISPr.");
            Notifications.showWarningNotification(context,
                    R.string.notification_connected_to_accu_but_not_autorizing_as_license_not_accepted_title,
                    R.string.notification_connected_to_accu_but_not_autorizing_as_license_not_accepted_message);
        } else {
            Intent intent = new Intent(context, WisprIntentService.class);
            intent.putExtra("SSID", ssid);
            intent.putExtra("EXTRA_NOTIFY_SUCCESS", notifySuccess);
            intent.putExtra("EXTRA_ALLOW_AUTHENTICATED", networkWasAuthenticated);
            intent.putExtra("EXTRA_TRIGGER_CALL_HOME", triggerCallHome);
            // The WakefulIntentService lock for WisprIntentService is taken before startService is
            // called.
            WakefulIntentService.acquireStaticLock(context, WisprIntentService.class);
            context.startService(intent);
        }
    }

    /**
     * If services are enabled and the current network is an accuroam network,
     * starts WISPr authorization for it.
     */
    private void attemptAuthentication(Context context, boolean triggerCallHome) {
        // authenticateCurrentNetwork both classifies and broadcasts the state. Its SSID is
        // non-null only for CONNECTED_ACCUROAM, so WISPr starts only then, always with the success
        // notification on and the authenticated-network flag off.
        if (AppPreferences.isServicesEnabled(context)) {
            String ssid = authenticateCurrentNetwork(context);
            if (ssid != null) {
                Log.d(logTag, "SSID: " + ssid + " FOUND in application storage, "
                        + "triggering WISPr authorization.");
                startWisprAuthorization(context, ssid, true, false, triggerCallHome);
            } else {
                Log.d(logTag, "Auto connect enabled by this is not accuroam SSID.");
            }
        } else {
            Log.d(logTag, "Auto connect disabled.");
        }
    }

    /**
     * Returns the current SSID only when the network classifies as CONNECTED_ACCUROAM, else null.
     * The checks run in order and the first match wins: a non-open configuration gives
     * CONNECTED_USER_SECURE, an SSID with no hotspot in the database gives CONNECTED_USER_OPEN, an
     * SSID whose hotspots are all banned gives AUTHENTICATION_ABORTED, and a roaming SSID while
     * roaming is off also gives AUTHENTICATION_ABORTED. With no connection info, no SSID or no
     * saved configuration for the network id, it returns null without storing or broadcasting any
     * state.
     */
    private String authenticateCurrentNetwork(Context context) {
        String ssid = null;
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        ssid = WifiUtils.getCurrentSsid();
        if ((wifiInfo != null) && (ssid != null)) {
            String bssid = wifiInfo.getBSSID();
            WifiConfiguration configuration = findConfigurationByNetworkId(wifiInfo,
                    mWifiManager.getConfiguredNetworks());
            if (configuration == null) {
                Log.e(logTag, "Can't find wifiInfo during trying to autheticate for ssid: " + ssid);
                ssid = null;
            } else {
                Log.v(logTag, "Connected. SSID:" + ssid + ", bssid:" + bssid
                        + ", supplicantState:" + wifiInfo.getSupplicantState());
                HotSpotDao hotSpotDao = new HotSpotDao(context);
                GeoLocation location =
                        LocationUtils.getValidLastLocation(context);
                int minAccuracy = LocationUtils.getMinAccuracyMeters(context);
                // Both lookups use the last valid location and the minimum accuracy. The call
                // passing true is the one treated as the not-banned check, so a listed SSID whose
                // entries are all banned passes the first lookup but fails the second.
                boolean accuroamNetwork = hotSpotDao.hasHotspot(ssid,
                        location, minAccuracy, false, SsidType.values());
                boolean accuroamNotBannedNetwork = hotSpotDao.hasHotspot(ssid,
                        location, minAccuracy, true, SsidType.values());
                Log.v(logTag, "SSID: " + ssid + " is accuroam network: " + accuroamNetwork
                        + ", is accuroam not banned network: " + accuroamNotBannedNetwork + ".");
                ConnectionState newConnectionState = null;
                if (!WifiUtils.isOpenConfiguration(configuration)) {
                    newConnectionState = ConnectionState.CONNECTED_USER_SECURE;
                    Log.v(logTag, "SSID: " + ssid + " is secured hotspot, skipping.");
                } else if (!accuroamNetwork) {
                    newConnectionState = ConnectionState.CONNECTED_USER_OPEN;
                    Log.v(logTag, "SSID: " + ssid + " not found in database "
                            + "- assuming open user home network, skipping.");
                } else if (!accuroamNotBannedNetwork) {
                    newConnectionState = ConnectionState.AUTHENTICATION_ABORTED;
                    Log.v(logTag, "All hotspots " + ssid + " are banned, abording authentication trigger.");
                } else {
                    // Starts as CONNECTED_ACCUROAM and may be lowered below. For example, an open
                    // SSID listed only under non-default SSID types, with allowRoaming false, ends
                    // as AUTHENTICATION_ABORTED and the method returns null.
                    newConnectionState = ConnectionState.CONNECTED_ACCUROAM;
                    // Roaming means no home-type hotspot has this SSID, as on the status screen.
                    if (!AppPreferences.getBoolean(context, "allowRoaming") && !hotSpotDao.hasHotspot(ssid,
                            location, minAccuracy, false, SsidType.getDefaults())) {
                        Log.v(logTag, "SSID: " + ssid + " is roaming network and roaming is not allowed.");
                        newConnectionState = ConnectionState.AUTHENTICATION_ABORTED;
                    }
                }
                Log.v(logTag, "New ConnectionState is " + newConnectionState + ".");
                AppPreferences.setEnum(context, newConnectionState);
                // The SSID is kept only for CONNECTED_ACCUROAM, so both the broadcast and the
                // return value carry null for every other state.
                ssid = newConnectionState == ConnectionState.CONNECTED_ACCUROAM ? ssid : null;
                broadcastConnectionState(context, newConnectionState, ssid);
                Log.v(logTag, "SSID: " + ssid + " returned for further processing.");
            }
        } else {
            ssid = null;
            Log.e(logTag, "Null connectionInfo or ssid during trying to autheticate");
        }
        return ssid;
    }

    /**
     * Returns the first saved configuration whose networkId matches the connection's, or null when
     * none matches. A null list or null entry is absorbed by the NullPointerException catches
     * rather than thrown.
     */
    private static WifiConfiguration findConfigurationByNetworkId(WifiInfo wifiInfo,
            List<WifiConfiguration> configuredNetworks) {
        WifiConfiguration configuration = null;
        try {
            int networkId = wifiInfo.getNetworkId();
            for (WifiConfiguration conf : configuredNetworks) {
                try {
                    if (conf.networkId == networkId) {
                        configuration = conf;
                        break;
                    }
                } catch (NullPointerException ignore) {
                }
            }
        } catch (NullPointerException ignore) {
        }
        return configuration;
    }

    public static boolean isWifiConnected(Intent intent) {
        // An intent without this extra, such as a Wi-Fi state change, yields false.
        NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        return (networkInfo != null)
                && networkInfo.isConnected()
                && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Performs WISPr log off if services are enabled and the state is AUTHENTICATED.
     */
    private static void logOff(Context context) {
        // Runs only while services are enabled and the stored state is AUTHENTICATED; with nothing
        // stored, the NOT_CONNECTED default blocks it.
        boolean serviceEnabled = AppPreferences.isServicesEnabled(context);
        ConnectionState connectionState = (ConnectionState) AppPreferences.getEnum(context,
                ConnectionState.NOT_CONNECTED);
        if (serviceEnabled && (connectionState == ConnectionState.AUTHENTICATED)) {
            String logOffUrl = AppPreferences.getString(context, "logoutUrl");
            // The stored logout URL is cleared as it is handed to the service, so it is passed on
            // only once.
            AppPreferences.setString(context, "logoutUrl", null);
            Intent serviceIntent = new Intent(context, WisprIntentService.class);
            serviceIntent.putExtra("EXTRA_LOG_OFF_URL", logOffUrl);
            serviceIntent.putExtra("DO_DISCONNECT", true);
            WakefulIntentService.acquireStaticLock(context, WisprIntentService.class);
            context.startService(serviceIntent);
        }
    }

    @Override
    public final void handleReceive(Context context, Intent intent) {
        // Must be set before any authenticateCurrentNetwork call below.
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String action = intent.getAction();
        Log.d(logTag, "Network state changed: " + action);
        if ("com.mobily.accuroam.receivers.ACTION_INITIALIZE".equals(action)
                || "com.mobily.accuroam.receivers.ACTION_REINITIALIZE".equals(action)) {
            // The network is classified and broadcast even when the authorization extra is absent.
            authenticateCurrentNetwork(context);
            if (intent.hasExtra("EXTRA_ATTEMPT_AUTHORIZATION")) {
                Log.d(logTag, "Attempting authorization after initialization.");
                // With nothing stored, the CONNECTING default gives no authorization. Call home is
                // triggered for ACTION_INITIALIZE but not for ACTION_REINITIALIZE, and
                // attemptAuthentication classifies the network a second time.
                ConnectionState connectionState = (ConnectionState) AppPreferences.getEnum(context,
                        ConnectionState.CONNECTING);
                if (connectionState == ConnectionState.CONNECTED_ACCUROAM) {
                    attemptAuthentication(context,
                            "com.mobily.accuroam.receivers.ACTION_INITIALIZE".equals(action));
                }
            }
        } else if ("com.mobily.accuroam.receivers.ACTION_AUTHORIZE".equals(action)) {
            ConnectionState connectionState = (ConnectionState) AppPreferences.getEnum(context,
                    ConnectionState.CONNECTING);
            if (connectionState == ConnectionState.CONNECTED_ACCUROAM) {
                attemptAuthentication(context, true);
            }
        } else if ("com.mobily.accuroam.receivers.ACTION_SERVER_LOG_OFF_REQUEST".equals(action)) {
            // Defaulting to CONNECTED_ACCUROAM means a missing state is ignored; only an
            // AUTHENTICATED session is banned and logged off.
            ConnectionState connectionState = (ConnectionState) AppPreferences.getEnum(context,
                    ConnectionState.CONNECTED_ACCUROAM);
            if (connectionState == ConnectionState.AUTHENTICATED) {
                long clockOffset = ClockOffset.getOffsetMillis(context);
                String currentSsid = WifiUtils.getConnectedSsid(context);
                // The ban time is local time shifted by the stored clock offset; e.g. an offset of
                // 2000 ms bans from two seconds after the device clock.
                Date banDate = new Date(clockOffset + System.currentTimeMillis());
                // The ban is recorded before logOff, which still sees AUTHENTICATED because
                // nothing in this branch changes the state.
                WifiUtils.banNetwork(context, currentSsid, banDate);
                logOff(context);
            }
        } else if (isWifiConnected(intent)) {
            // CONNECTING is stored first and is replaced when the network is classified. With an
            // absent SIM, only a notification is shown and CONNECTING stays stored.
            AppPreferences.setEnum(context, ConnectionState.CONNECTING);
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            Notifications.clearStatusNotification(context);
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                attemptAuthentication(context, true);
            } else if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                Notifications.showNotification(context, R.string.notification_imsi_not_detected_title,
                        R.string.notification_imsi_not_detected_message,
                        1);
            } else {
                // Any other SIM state, such as PIN required, still classifies and broadcasts the
                // network but skips WISPr.
                authenticateCurrentNetwork(context);
                Log.w(logTag, "Authentication aborted - Sim not ready");
            }
        } else {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(
                    WifiManager.EXTRA_NETWORK_INFO);
            // True only for Wi-Fi network info in the DISCONNECTED state; other types or states
            // fall through to the Wi-Fi state checks.
            boolean isDisconnected = ((networkInfo != null)
                    && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    ? (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)
                            && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    : false);
            if (isDisconnected) {
                Notifications.clearStatusNotification(context);
                // logOff runs before the broadcast stores NOT_CONNECTED, because it acts only
                // while the stored state is still AUTHENTICATED.
                logOff(context);
                broadcastConnectionState(context, ConnectionState.NOT_CONNECTED, null);
            } else {
                // WIFI_STATE_UNKNOWN, the default when the extra is missing, matches neither
                // branch, so nothing changes.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN);
                boolean isOrIsTurningOff = wifiState == WifiManager.WIFI_STATE_DISABLED
                        || wifiState == WifiManager.WIFI_STATE_DISABLING;
                if (isOrIsTurningOff) {
                    // Same order as above: logOff must see AUTHENTICATED before WIFI_OFF replaces
                    // it.
                    logOff(context);
                    AppPreferences.setEnum(context, ConnectionState.WIFI_OFF);
                    Notifications.clearStatusNotification(context);
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLED
                        || wifiState == WifiManager.WIFI_STATE_ENABLING) {
                    // Wi-Fi that is on or turning on without a connection counts as NOT_CONNECTED;
                    // unlike the disconnect path, no broadcast is sent.
                    AppPreferences.setEnum(context, ConnectionState.NOT_CONNECTED);
                    Notifications.clearStatusNotification(context);
                }
            }
        }

    }


}
