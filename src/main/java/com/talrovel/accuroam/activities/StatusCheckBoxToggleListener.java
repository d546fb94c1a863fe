package com.talrovel.accuroam.activities;

import android.view.View;
import android.widget.CheckBox;

/**
 * Flips the check box on each click of whatever view this listener is attached to.
 */
final class CheckBoxToggleListener2 implements View.OnClickListener
{
    @Override
    public final void onClick(View view)
    {
        checkBox.setChecked(!checkBox.isChecked());
    }

    CheckBoxToggleListener2(StatusActivity statusactivity, CheckBox checkbox)
    {
        super();
        activity = statusactivity;
        checkBox = checkbox;
    }

    final StatusActivity activity;
    final CheckBox checkBox;
}
