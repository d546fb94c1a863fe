/*
 * Closes progress dialog 11 once a broadcast reports Wi-Fi connected, or once any broadcast
 * arrives more than 8 seconds after the receiver was built.
 */
package com.talrovel.accuroam.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talrovel.accuroam.receivers.OnNetworkStateChangeReceiver;

final class ConnectionWaitReceiver extends BroadcastReceiver {
    private final StatusActivity activity;
    /**
     * Package-visible, so holders can restart the 8-second window; the constructor sets it to the
     * creation time.
     */
    long startTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(StatusActivity.TAG, "Received: " + intent);
        if (OnNetworkStateChangeReceiver.isWifiConnected(intent)) {
            // A connected broadcast closes the dialog at once, however little time has passed.
            activity.removeDialog(11);
        } else {
            long now = System.currentTimeMillis();
            // Time is checked only when a broadcast arrives. For example, a non-connected
            // broadcast 9000 ms after the connect started closes the dialog.
            if (now - startTime > 8000L) {
                Log.d(StatusActivity.TAG, "No connection in 8s... closing dialog.");
                activity.removeDialog(11);
            }
        }
    }

    ConnectionWaitReceiver(StatusActivity statusActivity) {
        super();
        startTime = System.currentTimeMillis();
        activity = statusActivity;
    }
}
