package com.talrovel.accuroam.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.database.HotSpotDao;
import com.talrovel.accuroam.model.hotspot.SsidType;
import com.talrovel.accuroam.service.ImsiChangedException;
import com.talrovel.accuroam.service.ImsiNotDetectedException;
import com.brisanix.wispr.util.StringUtils;

import java.util.List;

/**
 * Miscellaneous network related utilities.
 */
public class NetworkUtils {
    private static final String TAG = AppPreferences.getTag(NetworkUtils.class);

    /**
     * Returns current IMSI ( International Mobile Subscriber Identity)
     *
     * @param context the context
     * @return Returns current IMSI or null ( if can't detect, for example when there is no SIM card in the unit )
     */
    public static String getImsi(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA &&
            telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
            return "";
        }

        return telephonyManager.getSubscriberId();
    }

    /**
     * Checks if current IMSI is the IMSI which we used to connect last time.
     *
     * @param context the context
     */
    public static void checkImsiChanged(Context context, boolean disconnect)
            throws ImsiChangedException, ImsiNotDetectedException {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA &&
                telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
                return;
            }

            String imsi = telephonyManager.getSubscriberId();
            if (StringUtils.isEmpty(imsi)) {
                throw new ImsiNotDetectedException("IMSI not available, maybe SIM card is not present?");
            }
            String lastKnownImsi = AppPreferences.getString(context, "lastImsi");
            if (imsi.equals(lastKnownImsi) == false) {
                if (disconnect) {
                    NetworkUtils.removeMatchingNetwork(context, true);
                }
                throw new ImsiChangedException("Old imsi: " + lastKnownImsi + " new imsi: " + imsi);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Calls {@link WifiUtils#enableNetwork} with {@code false} for every disabled configured network.
     *
     * @param context the context
     */
    public static void disableConnectedNetworks(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) {
            return;
        }
        for (WifiConfiguration configuration : configurations) {
            if (configuration.status == WifiConfiguration.Status.DISABLED) {
                WifiUtils.enableNetwork(wifiManager, configuration.networkId, false);
            }
        }
    }

    /**
     * Deletes file on application File system
     *
     * @param context the Context
     * @param fileName
     */
    private static void deleteAppFile(Context context, String fileName) {
        if (context.deleteFile(fileName)) {
            Log.i(TAG, "File: " + fileName + " deleted!");
        } else {
            Log.e(TAG, "Can't delete file: " + fileName);
        }
    }

    /**
     * Removes matching Open Roaming network from the list of configured ones
     * and reconnects if it's current network.
     *
     * @param context the context
     */
    public static void removeMatchingNetwork(Context context, boolean force) {
        boolean isCurrentNetworkRemoved = false;
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations != null && configurations.isEmpty() == false) {
            // initialize HotSpot data access object
            HotSpotDao hsDao = new HotSpotDao(context);
            for (WifiConfiguration configuration : configurations) {
                // proceed it is specific OPEN configuration
                if (WifiUtils.isOpenConfiguration(configuration)) {
                    // remove the quotes first
                    String configuredSsid = WifiUtils.unquote(configuration.SSID);
                    // check if it is a known hotspot
                    boolean known = hsDao.hasHotspot(configuredSsid, null, 0, false, SsidType.values());
                    boolean roamingOpen = hsDao.hasHotspot(configuredSsid, null, 0, false,
                            new SsidType[]{SsidType.ROAMING_OPEN});
                    // remove it if we are forced to or if it is an open roaming network
                    if (known && (force || roamingOpen)) {
                        // it is banned - lets remove it out of the ground
                        wifiManager.removeNetwork(configuration.networkId);
                        if (configuration.status == WifiConfiguration.Status.CURRENT) {
                            // well - it looks like we are editing current network
                            // lets set the flag to indicate this, and break out
                            isCurrentNetworkRemoved = true;
                        }
                        break;
                    }
                }
            }
            // if it was the current network, we must reconnect to restore connectivity
            if (isCurrentNetworkRemoved) {
                wifiManager.reconnect();
                Log.i(TAG, "We are removing current network and reconnecting.");
            }
        }
    }
    
    public static void purgeUserData(Context context)
    {
    	Log.i(TAG, "Purging user data!!!!!");
    	
    	// Set flags
        AppPreferences.setBoolean(context, "registered", false);
        AppPreferences.setBoolean(context, "showInternetConnectionStatus", false);
        
        // Reset UUID and username
        AppPreferences.setString(context, "working_uuid", null);
        AppPreferences.setString(context, "working_username", null);
        // Set login counter to default initial value
        AppPreferences.setWisprLoginCounter(context, 1L);
        
        AppPreferences.setBoolean(context, "locationProviderSkipped", false);
        AppPreferences.setBoolean(context, "gpsProviderSkipped", false);
        
        AppPreferences.setBoolean(context, "usageMeterEnabled", false);
        AppPreferences.setInt(context, "billing_day", -1);
        
        // Delete encryption keys
        deleteAppFile(context, "my_private.key");
        deleteAppFile(context, "my_public.key");
        deleteAppFile(context, "server_public.key");

        // Remove matching network
    	removeMatchingNetwork(context, true);
    }

    /**
     * Check out is airplane mode is on.
     *
     * @param context
     * @return true - airplane mode is ON
     * false - OFF
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Prints app version and device information to logs.
     *
     * @param context the context
     */
    public static void logClientVersion(Context context) {
        String version = context.getResources().getString(R.string.application_version);
        Log.i(TAG, "Client version is " + version + " running on " + Build.MODEL + " (by " + Build.MANUFACTURER + ") with Android OS " + Build.VERSION.RELEASE);
    }

    /**
     * Logs information about device: supported network data speed, sim data, phone type and its state
     *
     * @param context
     */
    public static void logPhoneState(Context context) {
        try {
        
    	
        // Get current phone type
        int phoneType = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();

        // Convert to human-readable (string) form
        String pType = "UNKOWN(" + phoneType + ")";

        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_NONE:
                pType = "PHONE_TYPE_NONE";
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                pType = "PHONE_TYPE_GSM";
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                pType = "PHONE_TYPE_CDMA";
                break;
            default:
                pType = "UNKNOWN";
                break;
        }
        pType += "(" + phoneType + ")";


        int networkType = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();

        String nType = "UNKOWN(" + networkType + ")";

        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                nType = "NETWORK_TYPE_1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                nType = "NETWORK_TYPE_CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                nType = "NETWORK_TYPE_EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                nType = "NETWORK_TYPE_EVDO_0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                nType = "NETWORK_TYPE_EVDO_A";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                nType = "NETWORK_TYPE_GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                nType = "NETWORK_TYPE_HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                nType = "NETWORK_TYPE_HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                nType = "NETWORK_TYPE_HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                nType = "NETWORK_TYPE_UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                nType = "NETWORK_TYPE_UNKNOWN";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                nType = "NETWORK_TYPE_IDEN";
                break;
            default:
                nType = "UNKNOWN";
                break;
        }

        nType += "(" + networkType + ")";

        int simState = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();

        String sType = "UNKOWN(" + simState + ")";

        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                sType = "SIM_STATE_ABSENT";
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                sType = "SIM_STATE_NETWORK_LOCKED";
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                sType = "SIM_STATE_PIN_REQUIRED";
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                sType = "SIM_STATE_PUK_REQUIRED";
                break;
            case TelephonyManager.SIM_STATE_READY:
                sType = "SIM_STATE_READY";
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                sType = "SIM_STATE_UNKNOWN";
                break;
            default:
                sType = "UNKNOWN";
                break;
        }

        sType += "(" + simState + ")";

        // Check is flight mode enabled ?
        boolean isFlightMode = NetworkUtils.isAirplaneModeOn(context);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        String imei = tm.getDeviceId();
        String message = "Phone/Network info:" + " phoneType = " + pType +
                ", networkType = " + nType +
                ", simState = " + sType +
                ", isFLightMode = " + isFlightMode +
                ", imsi = " + ((imsi == null) ?  "unavailable" : "available") +
                ", imei/meid = " + ((imei == null) ?  "unavailable" : "available");

        Log.i(TAG, message);
        } catch(Exception e) {
        	Log.e(TAG, e.getMessage(), e);
        }
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
