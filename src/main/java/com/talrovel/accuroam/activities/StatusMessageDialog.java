package com.talrovel.accuroam.activities;

import android.content.Context;

import com.talrovel.accuroam.activities.ui.MessageDialog;

/**
 * Title, message and button label arrive as strings. Clicking does nothing extra here.
 */
final class StatusMessageDialog extends MessageDialog {
    private final StatusActivity activity;

    @Override
    protected void onButtonClicked() {
    }

    StatusMessageDialog(StatusActivity statusActivity, Context context, String title, String message, String button) {
        super(context, title, message, button);
        this.activity = statusActivity;
    }
}
