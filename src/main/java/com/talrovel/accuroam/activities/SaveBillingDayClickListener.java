/*
 * The save handler for EnterBillingDayActivity. It stores the entered billing day, turns on the
 * usage meter and closes with RESULT_OK.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.talrovel.accuroam.AppPreferences;

final class SaveBillingDayClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View view)
    {
        activity.setResult(Activity.RESULT_OK);
        String text = editText.getText().toString();
        int billingDay;
        // Empty, blank or exactly "0" text saves day 1. Other text is parsed as is, so "15" saves
        // 15. The field's watcher already keeps values at or below 31.
        if(text.trim().length() == 0 || "0".equals(text))
            billingDay = 1;
        else
            billingDay = Integer.valueOf(text).intValue();
        AppPreferences.setInt(activity, "billing_day", billingDay);
        if(billingDay >= 0)
            AppPreferences.setBoolean(activity, "usageMeterEnabled", true);
        activity.finish();
    }

    SaveBillingDayClickListener(EnterBillingDayActivity enterBillingDayActivity, EditText editText)
    {
        super();
        activity = enterBillingDayActivity;
        this.editText = editText;
    }

    final EnterBillingDayActivity activity;
    final EditText editText;
}
