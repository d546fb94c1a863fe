/*
 * Caps a billing-day text field at 31 by rewriting any larger number after each edit.
 */
package com.talrovel.accuroam.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class BillingDayTextWatcher implements TextWatcher
{
    @Override
    public final void afterTextChanged(Editable editable)
    {
        try
        {
            // The value is parsed from the field, not from the Editable argument. Empty or
            // non-numeric text throws here and is ignored. Only numbers above 31, such as 45, are
            // replaced. The setText call fires the watcher again, which then reads 31 and stops.
            if(Integer.valueOf(editText.getText().toString()).intValue() > 31)
                editText.setText("31");
            return;
        }
        catch(Exception exception)
        {
            return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count)
    {
    }

    BillingDayTextWatcher(EditText editText)
    {
        super();
        this.editText = editText;
    }

    final EditText editText;
}
