/*
 * One-button success message built from the registration-successful strings. Its close button only
 * calls the activity's handleRegistrationResult.
 */
package com.talrovel.accuroam.activities;

import android.content.Context;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.MessageDialog;

final class RegistrationSuccessDialog extends MessageDialog {

    final RegisterActivity activity;


    RegistrationSuccessDialog(final RegisterActivity activity, final Context context) {
        super(context, R.string.registration_successful_title, R.string.registration_successful_message, R.string.button_close);
        this.activity = activity;
    }


    @Override
    protected final void onButtonClicked() {
        this.activity.handleRegistrationResult();
    }
}
