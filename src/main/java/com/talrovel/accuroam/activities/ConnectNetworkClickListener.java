/*
 * The connect-button handler for AddNetworkActivity. It either asks the user to allow roaming
 * first or adds the network right away.
 */
package com.talrovel.accuroam.activities;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.view.View;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.model.SecurityType;
import com.talrovel.accuroam.model.hotspot.SsidType;

final class ConnectNetworkClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View view)
    {
        // Only a roaming network type combined with the allowRoaming preference being off opens
        // the dialog. A null type, a non-roaming type or allowed roaming goes to addNetwork
        // instead. The bundle carries the scan result and the security type as an ordinal for the
        // dialog to rebuild. After addNetwork, the activity finishes only if the call returned
        // true, so a failed add leaves the screen open.
        if(networkType != null && networkType.isRoaming() && !AppPreferences.getBoolean(activity, "allowRoaming"))
        {
            Bundle bundle = new Bundle();
            bundle.putParcelable("scanResults", scanResult);
            bundle.putInt("securityType", securityType.ordinal());
            activity.showDialog(154682737, bundle);
        } else
        if(activity.addNetwork(configuration, securityType, scanResult))
            activity.finish();
    }

    ConnectNetworkClickListener(AddNetworkActivity addNetworkActivity, SsidType ssidType, ScanResult scanResult, SecurityType securityType, WifiConfiguration wifiConfiguration)
    {
        super();
        activity = addNetworkActivity;
        networkType = ssidType;
        this.scanResult = scanResult;
        this.securityType = securityType;
        configuration = wifiConfiguration;
    }

    final WifiConfiguration configuration;
    final ScanResult scanResult;
    final SecurityType securityType;
    final SsidType networkType;
    final AddNetworkActivity activity;
}
