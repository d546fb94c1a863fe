/*
 * A yes/no prompt shown before adding a roaming network. Declining finishes AddNetworkActivity.
 * Accepting turns roaming on and then adds the network.
 */
package com.talrovel.accuroam.activities;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.YesNoDialog;
import com.talrovel.accuroam.model.SecurityType;
import com.talrovel.accuroam.util.WifiUtils;

final class EnableRoamingDialog extends YesNoDialog
{
    @Override
    public final void onCancelled()
    {
        activity.finish();
    }

    @Override
    public final void onAccepted()
    {
        // The preference is written first, so roaming stays allowed even if the add fails. The
        // saved configuration matching the scan result is looked up from WifiManager's configured
        // networks and passed to addNetwork. The activity closes only when addNetwork returns
        // true.
        AppPreferences.setBoolean(activity, "allowRoaming", true);
        WifiConfiguration wifiConfiguration = WifiUtils.findMatchingConfiguration(scanResult, activity.wifiManager.getConfiguredNetworks());
        if(activity.addNetwork(wifiConfiguration, securityType, scanResult))
            activity.finish();
    }

    EnableRoamingDialog(AddNetworkActivity addNetworkActivity, Context context, ScanResult scanResult, SecurityType securityType)
    {
        super(context, R.string.notification_enable_roaming_title, R.string.notification_enable_roaming_message, true);
        activity = addNetworkActivity;
        this.scanResult = scanResult;
        this.securityType = securityType;
    }

    final AddNetworkActivity activity;
    final ScanResult scanResult;
    final SecurityType securityType;
}
