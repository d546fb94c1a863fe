/*
 * Menu option that removes the saved Wi-Fi configuration matching the owner dialog's scan result
 * and keeps that removal.
 */
package com.talrovel.accuroam.activities.ui;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.util.WifiUtils;

final class DeleteNetworkOption extends MenuOption {
  DeleteNetworkOption(NetworkManageDialog owner) {
    super(owner, R.string.manage_option_delete);
  }
  @Override
  public final void execute() {
    WifiManager wifiManager = (WifiManager)owner.getContext().getSystemService(Context.WIFI_SERVICE);
    WifiConfiguration configuration = WifiUtils.findMatchingConfiguration(owner.scanResult, wifiManager.getConfiguredNetworks());
    
    // With no matching saved configuration nothing is removed; saveConfiguration follows
    // removeNetwork so the removal is written out.
    if (configuration != null) {
      wifiManager.removeNetwork(configuration.networkId);
      wifiManager.saveConfiguration();
    }
  }
}
