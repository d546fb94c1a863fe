/*
 * A click handler that abandons a password change by finishing ChangeNetworkPasswordActivity,
 * leaving the stored configuration untouched.
 */
package com.talrovel.accuroam.activities;

import android.view.View;

final class CancelPasswordClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }

    CancelPasswordClickListener(ChangeNetworkPasswordActivity changeNetworkPasswordActivity)
    {
        super();
        activity = changeNetworkPasswordActivity;
    }

    final ChangeNetworkPasswordActivity activity;
}
