package com.talrovel.accuroam.activities;

import android.content.Context;

import com.talrovel.accuroam.activities.ui.MessageDialog;

/**
 * Title, message and button label arrive as strings. Closing removes dialog 10, so the next one
 * is built for the SSID tapped then.
 */
final class StatusMessageDialog extends MessageDialog {
    private final StatusActivity activity;

    @Override
    protected void onButtonClicked() {
        activity.removeDialog(10);
    }

    StatusMessageDialog(StatusActivity statusActivity, Context context, String title, String message, String button) {
        super(context, title, message, button);
        this.activity = statusActivity;
    }
}
