/*
 * On any broadcast, refreshes the country list of StatusActivity's location controller, passing
 * the flag false.
 */
package com.talrovel.accuroam.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HotspotListReceiver extends BroadcastReceiver {
    private final StatusActivity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The controller can still be null when a broadcast arrives, and the refresh is then
        // skipped.
        if (activity.locationSearchController != null) {
            activity.locationSearchController.updateCountries(false);
        }
    }

    HotspotListReceiver(StatusActivity statusActivity) {
        super();
        activity = statusActivity;
    }
}
