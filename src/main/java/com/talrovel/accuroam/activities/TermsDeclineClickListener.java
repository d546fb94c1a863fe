package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.view.View;

final class TermsDeclineClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View view)
    {
        // Decline stores RESULT_CANCELED as the result code, then runs the same close step as accept.
        activity.resultCode = Activity.RESULT_CANCELED;
        TermsAndConditionsActivity.finishWithResult(activity);
    }

    TermsDeclineClickListener(TermsAndConditionsActivity termsAndConditionsActivity)
    {
        super();
        activity = termsAndConditionsActivity;
    }

    final TermsAndConditionsActivity activity;
}
