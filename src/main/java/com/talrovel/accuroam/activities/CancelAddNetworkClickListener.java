/*
 * A click handler that closes the add-network screen by finishing AddNetworkActivity, without
 * setting a result here.
 */
package com.talrovel.accuroam.activities;

import android.view.View;

final class CancelAddNetworkClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }

    CancelAddNetworkClickListener(AddNetworkActivity addNetworkActivity)
    {
        super();
        activity = addNetworkActivity;
    }

    final AddNetworkActivity activity;
}
