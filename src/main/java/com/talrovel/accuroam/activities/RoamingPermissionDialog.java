/*
 * Asks whether to allow roaming; yes stores allowRoaming as true, while no leaves the preference
 * untouched, so an earlier true is never reset from here.
 */
package com.talrovel.accuroam.activities;

import android.content.Context;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.YesNoDialog;

final class RoamingPermissionDialog extends YesNoDialog {
    private final StatusActivity activity;

    @Override
    public void onAccepted() {
        AppPreferences.setBoolean(activity, "allowRoaming", true);
    }

    RoamingPermissionDialog(StatusActivity statusActivity, Context context) {
        super(context, R.string.notification_enable_roaming_title, R.string.notification_enable_roaming_message, true);
        activity = statusActivity;
    }
}
