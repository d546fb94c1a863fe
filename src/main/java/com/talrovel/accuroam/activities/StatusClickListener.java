/*
 * Opens a dialog for a tapped network row and passes the row's SSID in the bundle. Dialog 10 is
 * shown when the device is connected to that same SSID; dialog 9 is shown otherwise, including
 * when no SSID is connected.
 */
package com.talrovel.accuroam.activities;

import android.os.Bundle;
import android.view.View;

import com.talrovel.accuroam.activities.ui.NetworkItem;
import com.talrovel.accuroam.util.WifiUtils;

public final class StatusClickListener implements View.OnClickListener {

    private final StatusActivity activity;
    private final NetworkItem item;


    /** Constructor */
    public StatusClickListener(final StatusActivity parent, final NetworkItem item) {
        activity = parent;
        this.item = item;
    }


    @Override
    public final void onClick(final View view) {
        final String connectedSsid = WifiUtils.getConnectedSsid(activity);
        Bundle bundle = new Bundle();
        bundle.putString(StatusActivity.SSID_ARG, item.getSsid());
        // The null check comes first because equals is then called on connectedSsid.
        if (connectedSsid == null) {
            activity.showDialog(9, bundle);
        } else if (connectedSsid.equals(item.getSsid())) {
            activity.showDialog(10, bundle);
        } else {
            activity.showDialog(9, bundle);
        }
    }
}
