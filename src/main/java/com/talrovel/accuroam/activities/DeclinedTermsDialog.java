/*
 * Tells the user the new terms were declined; its single OK button closes the terms screen with a
 * cancelled result.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.content.Context;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.MessageDialog;

final class DeclinedTermsDialog extends MessageDialog {
    private final AcceptNewTermsAndConditionsActivity activity;

    DeclinedTermsDialog(AcceptNewTermsAndConditionsActivity activity, Context ctx) {
        super(ctx, R.string.dialog_new_terms_and_conditions_declined_title,
                R.string.dialog_new_terms_and_conditions_declined_message, R.string.button_okay);
        this.activity = activity;
    }

    @Override
    protected void onButtonClicked() {
        // The result must be set before finish so that the calling activity's onActivityResult
        // sees RESULT_CANCELED.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
