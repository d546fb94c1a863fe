/*
 * On each broadcast it receives, asks the map activity's location spinner controller to reload
 * countries if the stored update flag is set. Nothing happens while that controller is null.
 */
package com.talrovel.accuroam.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NetworksMapReceiver extends BroadcastReceiver {

    final NetworksMapActivity activity;


    NetworksMapReceiver(final NetworksMapActivity activity) {
        this.activity = activity;
    }

    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (activity.locationSpinnerController != null) {
            activity.locationSpinnerController.updateCountries(false);
        }
    }
}
