package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.view.View;

final class TermsAcceptClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View view)
    {
        // Accept stores RESULT_OK as the result code, then runs the same close step as decline.
        activity.resultCode = Activity.RESULT_OK;
        TermsAndConditionsActivity.finishWithResult(activity);
    }

    TermsAcceptClickListener(TermsAndConditionsActivity termsAndConditionsActivity)
    {
        super();
        activity = termsAndConditionsActivity;
    }

    final TermsAndConditionsActivity activity;
}
