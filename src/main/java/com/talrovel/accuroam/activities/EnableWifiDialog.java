package com.talrovel.accuroam.activities;

import android.content.Context;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.YesNoDialog;

/**
 * A yes/no prompt on StatusActivity asking to turn Wi-Fi on. Only acceptance is handled here, and
 * it calls the activity's enableWifi.
 */
final class EnableWifiDialog extends YesNoDialog
{
    @Override
    public final void onAccepted()
    {
        activity.enableWifi();
    }

    EnableWifiDialog(StatusActivity statusActivity, Context context)
    {
        super(context, R.string.want_enable_wifi_title, R.string.want_enable_wifi, true);
        activity = statusActivity;
    }

    final StatusActivity activity;
}
