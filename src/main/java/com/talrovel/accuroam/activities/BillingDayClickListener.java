/*
 * Opens EnterBillingDayActivity for a result whenever the bound view is clicked, using request
 * code 2048, the same code the settings listeners use.
 */
package com.talrovel.accuroam.activities;

import android.content.Intent;
import android.view.View;

final class BillingDayClickListener implements View.OnClickListener {
    private final StatusActivity activity;

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(new Intent(activity, EnterBillingDayActivity.class), 2048);
    }

    BillingDayClickListener(StatusActivity statusActivity) {
        activity = statusActivity;
    }
}
