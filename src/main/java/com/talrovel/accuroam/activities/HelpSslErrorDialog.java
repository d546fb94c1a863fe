package com.talrovel.accuroam.activities;

import android.content.Context;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.MessageDialog;

/**
 * A one-button message dialog for HelpActivity's SSL error message. Pressing close finishes the
 * whole help screen rather than only dismissing the dialog.
 */
final class HelpSslErrorDialog extends MessageDialog
{
    @Override
    protected final void onButtonClicked()
    {
        activity.finish();
    }

    HelpSslErrorDialog(HelpActivity helpActivity, Context context)
    {
        super(context, R.string.help_dialog_ssl_error_title, R.string.help_dialog_ssl_error_message, R.string.button_close);
        activity = helpActivity;
    }

    final HelpActivity activity;
}
