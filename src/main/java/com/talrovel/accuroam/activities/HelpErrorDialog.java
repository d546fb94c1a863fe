package com.talrovel.accuroam.activities;

import android.content.Context;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.MessageDialog;

/**
 * A one-button message dialog for HelpActivity. Pressing close finishes the whole help screen
 * rather than only dismissing the dialog.
 */
final class HelpErrorDialog extends MessageDialog
{
    @Override
    protected final void onButtonClicked()
    {
        activity.finish();
    }

    HelpErrorDialog(HelpActivity helpActivity, Context context)
    {
        super(context, R.string.help_dialog_error_title, R.string.help_dialog_error_message, R.string.button_close);
        activity = helpActivity;
    }

    final HelpActivity activity;
}
