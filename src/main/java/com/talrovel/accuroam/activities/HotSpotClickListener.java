/*
 * Handles a tap on a network row. A row with a stored entry opens HotSpotInfoActivity; otherwise
 * one of two dialogs is shown, chosen by whether the device already has a saved Wi-Fi
 * configuration that matches the row's scan result.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.activities.ui.NetworkItem;
import com.talrovel.accuroam.model.hotspot.Hotspot;
import com.talrovel.accuroam.util.WifiUtils;

public final class HotSpotClickListener implements View.OnClickListener {

    private static final String logTag = AppPreferences.getTag(HotSpotClickListener.class);
    private final Activity activity;
    private final NetworkItem item;


    public HotSpotClickListener(final Activity parent, final NetworkItem item) {
        activity = parent;
        this.item = item;
    }


    @Override
    public final void onClick(final View v) {
        if (item.getEntry() != null) {
            final Intent intent = new Intent(activity, HotSpotInfoActivity.class);
            // The unique id is taken from the first network only and is left out when the list is
            // null or empty. The network id is always added.
            if (item.getNetworks() != null && item.getNetworks().size() > 0) {
                intent.putExtra(HotSpotInfoActivity.EXTRA_HOT_SPOT_UNIQUE_ID_KEY, ((Hotspot) item.getNetworks().get(0)).getUniqueId());
            }
            intent.putExtra(HotSpotInfoActivity.EXTRA_HOT_SPOT_NETWORK_ID_KEY, item.getNetworkId());
            activity.startActivity(intent);
        } else {
            WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            // With a matching saved configuration, dialog 9667698 is shown; otherwise dialog
            // 9667697. Both receive the scan result as a Parcelable under the key scanResult.
            if (WifiUtils.findMatchingConfiguration(item.getScanResult(), wifiManager.getConfiguredNetworks()) != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("scanResult", item.getScanResult());
                activity.showDialog(9667698, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelable("scanResult", item.getScanResult());
                // In this branch getEntry() is null, so the type stored here is -1.
                bundle.putInt("type", item.getEntry() != null ? item.getEntry().ordinal() : -1);
                activity.showDialog(9667697, bundle);
            }
        }
    }
}
