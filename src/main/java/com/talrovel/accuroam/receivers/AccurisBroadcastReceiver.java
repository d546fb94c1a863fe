package com.talrovel.accuroam.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.service.DbInitService;
import com.talrovel.accuroam.util.AppRegistration;

/**
 * By extending that class every custom broadcast receiver will check
 * whether application is registered. If not, DbInitService will be invoked
 * instead of handling the broadcast.
 */
public abstract class AccurisBroadcastReceiver extends BroadcastReceiver {

    /**
     * Subclasses share this tag through the base class, so log lines from any receiver that reach
     * onReceive come out under one tag.
     */
    private static final String logTag = AppPreferences.getTag(AccurisBroadcastReceiver.class);

    public abstract void handleReceive(Context context, Intent intent);

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(logTag, getClass().getName() + " has received " + intent + ".");
        // Handling runs only for a registered app. Otherwise DbInitService is started and this
        // broadcast is dropped, not queued or replayed.
        if (AppRegistration.isRegistered(context)) {
            handleReceive(context, intent);
        } else {
            Intent initDb = new Intent(context, DbInitService.class);
            context.startService(initDb);
        }
    }

}
