/*
 * Tracks which SSID last authenticated or failed to, by writing two fields on StatusActivity from
 * each authorization broadcast.
 */
package com.talrovel.accuroam.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talrovel.accuroam.model.ConnectionState;

final class AuthorizationReceiver extends BroadcastReceiver {
    private final StatusActivity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectionState state = (ConnectionState) intent.getSerializableExtra("EXTRA_CONNECTION_STATE");
        String ssid = intent.getStringExtra("SSID");
        Log.i(StatusActivity.TAG, "Authorization: " + ssid + " -> " + state);
        // Since && binds tighter than ||, the cases run like this: AUTHENTICATED with "x" stores
        // "x" as authenticated; AUTHENTICATION_FAILED or ABORTED with "x" stores "x" as failed and
        // leaves authenticatedSsid as it was; any other state, a null state or a null SSID clears
        // both fields.
        if (ConnectionState.AUTHENTICATED.equals(state) && ssid != null) {
            activity.authenticatedSsid = ssid;
        } else if (!ConnectionState.AUTHENTICATION_FAILED.equals(state)
                && !ConnectionState.AUTHENTICATION_ABORTED.equals(state) || ssid == null) {
            activity.authenticatedSsid = null;
            activity.failedAuthSsid = null;
        } else {
            activity.failedAuthSsid = ssid;
        }
    }

    AuthorizationReceiver(StatusActivity statusActivity) {
        super();
        activity = statusActivity;
    }
}
