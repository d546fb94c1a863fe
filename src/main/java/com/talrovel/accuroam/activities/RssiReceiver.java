/*
 * Feeds each new signal strength into StatusActivity's rssiMonitor and reruns the hotspot search
 * with no handler or runnable.
 */
package com.talrovel.accuroam.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RssiReceiver extends BroadcastReceiver {
    private final StatusActivity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without newRssi are ignored, so the default of 0 is never used.
        if (intent.hasExtra("newRssi")) {
            int newRssi = intent.getIntExtra("newRssi", 0);
            activity.rssiMonitor.setValue(newRssi);
            activity.searchHotSpots(null, null);
        }
    }

    RssiReceiver(StatusActivity statusActivity) {
        super();
        activity = statusActivity;
    }
}
