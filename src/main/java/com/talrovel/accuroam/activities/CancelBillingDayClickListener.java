/*
 * A click handler that leaves the billing-day screen by finishing EnterBillingDayActivity, without
 * saving or setting a result.
 */
package com.talrovel.accuroam.activities;

import android.view.View;

final class CancelBillingDayClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }

    CancelBillingDayClickListener(EnterBillingDayActivity enterBillingDayActivity)
    {
        super();
        activity = enterBillingDayActivity;
    }

    final EnterBillingDayActivity activity;
}
