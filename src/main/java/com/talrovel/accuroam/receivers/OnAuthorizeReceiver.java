/*
 * Relays a connection-state broadcast to OnAuthorizeReceiverService: the state and SSID extras are
 * read from the incoming intent and copied under the same keys onto a service intent, which is
 * then started. The base class's registration check runs before any of this.
 */
package com.talrovel.accuroam.receivers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.model.ConnectionState;
import com.talrovel.accuroam.service.OnAuthorizeReceiverService;

/**
 * Forwards the received connection state and SSID to OnAuthorizeReceiverService.
 */
public class OnAuthorizeReceiver extends AccurisBroadcastReceiver {

    private static final String logTag = AppPreferences.getTag(OnAuthorizeReceiver.class);

    @Override
    public final void handleReceive(Context context, Intent intent) {
        // Null when the extra is absent; the null is then passed on to the service unchanged.
        ConnectionState newConnectionState =
                (ConnectionState) intent.getSerializableExtra("EXTRA_CONNECTION_STATE");
        String ssid = intent.getStringExtra("SSID");
        Log.i(logTag, "AuthorizeReceiver#onReceive: " + newConnectionState);
        Intent service = new Intent(context, OnAuthorizeReceiverService.class);
        service.putExtra("EXTRA_CONNECTION_STATE", newConnectionState);
        service.putExtra("SSID", ssid);
        context.startService(service);
    }

}
