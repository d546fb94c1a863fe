/*
 * A menu option that connects to the network shown by a NetworkManageDialog. It looks up the saved
 * configuration matching the dialog's scan result, enables that network, asks to reconnect to its
 * SSID, and then brings StatusActivity to the front.
 */
package com.talrovel.accuroam.activities.ui;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.StatusActivity;
import com.talrovel.accuroam.util.WifiUtils;

/**
 * Option connecting to the network being managed.
 */
final class ConnectOption extends MenuOption {

    final NetworkManageDialog dialog;

    ConnectOption(NetworkManageDialog parentDialog) {
        super(parentDialog, R.string.manage_option_connect);
        this.dialog = parentDialog;
    }

    @Override
    public final void execute() {
        WifiManager manager = (WifiManager)dialog.getContext().getSystemService(
                Context.WIFI_SERVICE);

        // Uses the scan result stored by populateOptions and searches only the networks already
        // configured on the device.
        WifiConfiguration wifiConfig = WifiUtils.findMatchingConfiguration(dialog.scanResult,
                manager.getConfiguredNetworks());

        WifiUtils.enableNetwork(manager, wifiConfig.networkId, true);
        WifiUtils.reconnectToSsid(dialog.getContext(), dialog.scanResult.SSID);

        Intent intent = new Intent(dialog.getContext(), StatusActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses a running StatusActivity and closes the activities
        // above it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dialog.getContext().startActivity(intent);

    }

}
