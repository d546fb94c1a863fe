package com.talrovel.accuroam.activities;

import android.view.View;

final class DeclineTermsClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View view)
    {
        // Decline stores -1 as the result code, then runs the same close step as accept.
        activity.resultCode = -1;
        TermsAndConditionsActivity.finishWithResult(activity);
    }

    DeclineTermsClickListener(TermsAndConditionsActivity termsandconditionsactivity)
    {
        super();
        activity = termsandconditionsactivity;
    }

    final TermsAndConditionsActivity activity;
}
