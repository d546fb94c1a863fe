package com.talrovel.accuroam.activities;

import android.view.View;

final class AcceptTermsClickListener3 implements View.OnClickListener
{
    @Override
    public final void onClick(View view)
    {
        // Accept stores 0 as the result code, then runs the same close step as decline.
        activity.resultCode = 0;
        TermsAndConditionsActivity.finishWithResult(activity);
    }

    AcceptTermsClickListener3(TermsAndConditionsActivity termsandconditionsactivity)
    {
        super();
        activity = termsandconditionsactivity;
    }

    final TermsAndConditionsActivity activity;
}
