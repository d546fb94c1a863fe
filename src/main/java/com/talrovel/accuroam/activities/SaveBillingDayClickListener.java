package com.talrovel.accuroam.activities;

import android.view.View;
import android.widget.EditText;

import com.talrovel.accuroam.AppPreferences;

final class SaveBillingDayClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View view)
    {
        activity.setResult(-1);
        String s = editText.getText().toString();
        int i;
        // Blank input or exactly "0" saves day 1; other text is parsed as is, so "00" stores 0.
        if(s.trim().length() == 0 || "0".equals(s))
            i = 1;
        else
            i = Integer.valueOf(s).intValue();
        AppPreferences.setInt(activity, "billing_day", i);
        // Any non-negative day switches the usage meter on.
        if(i >= 0)
            AppPreferences.setBoolean(activity, "usageMeterEnabled", true);
        activity.finish();
    }

    SaveBillingDayClickListener(EnterBillingDayActivity enterbillingdayactivity, EditText edittext)
    {
        super();
        activity = enterbillingdayactivity;
        editText = edittext;
    }

    final EnterBillingDayActivity activity;
    final EditText editText;
}
