/*
 * A one-button message dialog for TermsAndConditionsActivity. Pressing close removes dialog 2 and
 * finishes the activity with its own result code.
 */
package com.talrovel.accuroam.activities;

import android.content.Context;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.MessageDialog;

final class TermsErrorDialog extends MessageDialog
{
    @Override
    protected final void onButtonClicked()
    {
        activity.removeDialog(2);
        // The caller receives 10001, which differs from the RESULT_OK and RESULT_CANCELED codes
        // used for accept and decline.
        activity.setResult(10001);
        activity.finish();
    }

    TermsErrorDialog(TermsAndConditionsActivity termsAndConditionsActivity, Context context)
    {
        super(context, R.string.terms_and_conditions_dialog_error_title, R.string.terms_and_conditions_dialog_error_message, R.string.button_close);
        activity = termsAndConditionsActivity;
    }

    final TermsAndConditionsActivity activity;
}
