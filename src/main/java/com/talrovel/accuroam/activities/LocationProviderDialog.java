/*
 * Asks the user to enable a location provider; declining records a skip flag, and accepting opens
 * the system location-source settings screen.
 */
package com.talrovel.accuroam.activities;

import android.content.Context;
import android.content.Intent;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.YesNoDialog;

final class LocationProviderDialog extends YesNoDialog {
    private final StatusActivity activity;

    @Override
    public void onCancelled() {
        // Only declining writes this preference; accepting leaves locationProviderSkipped
        // unchanged.
        AppPreferences.setBoolean(activity, "locationProviderSkipped", true);
    }

    @Override
    public void onAccepted() {
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        activity.startActivity(intent);
    }

    LocationProviderDialog(StatusActivity statusActivity, Context context) {
        super(context, R.string.dialog_enable_network_provider_title, R.string.dialog_enable_network_provider, false);
        activity = statusActivity;
    }
}
