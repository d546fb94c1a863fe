/*
 * Waits for the database-ready broadcast during registration. It then enables the register button,
 * updates the SMS text and removes dialog 1234. If automatic registration is on, it also cancels
 * notification 5 and starts registration.
 */
package com.talrovel.accuroam.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.Notifications;
import com.talrovel.accuroam.R;

final class DbReadyReceiver extends BroadcastReceiver {

    final RegisterActivity activity;


    DbReadyReceiver(final RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if ("com.mobily.accuroam.service.ACTION_DB_READY".equals(action)) {
            RegisterActivity.clearDbReadyReceiver(this.activity);
            ((Button) this.activity.findViewById(R.id.register_view_register_button)).setEnabled(true);
            // The receiver unregisters itself, so later broadcasts of the same action are not
            // handled.
            this.activity.unregisterReceiver(this);
            this.activity.updateSmsMessage();
            this.activity.removeDialog(1234);
            if (AppPreferences.isRegistrationAuto(this.activity)) {
                Notifications.cancelNotification(this.activity, 5);
                this.activity.startRegistrationProgress();
            }
        }
    }
}
