/*
 * A phone-row handler on HotSpotInfoActivity. labelAndNumber pairs a label string resource id
 * (first) with a comma-separated number string (second).
 */
package com.talrovel.accuroam.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.talrovel.accuroam.R;

final class HotSpotPhoneClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View view)
    {
        String numbers[] = ((String)labelAndNumber.second).split(",");
        // More than one number opens a chooser dialog, and its id depends on whether the label is
        // the phone label. For example, "123,456" splits into two numbers and shows the dialog. A
        // single number is trimmed and dialed directly with FLAG_ACTIVITY_NEW_TASK.
        if(numbers.length > 1)
        {
            Bundle bundle = new Bundle();
            bundle.putStringArray("numbers", numbers);
            if(((Integer)labelAndNumber.first).intValue() == R.string.hotspot_info_view_phone_label)
                activity.showDialog(9667699, bundle);
            else
                activity.showDialog(9667700, bundle);
        } else
        {
            Intent intent = new Intent("android.intent.action.DIAL");
            intent.setData(Uri.parse("tel:" + ((String)labelAndNumber.second).trim()));
            intent.setFlags(0x10000000);
            activity.startActivity(intent);
        }
    }

    HotSpotPhoneClickListener(HotSpotInfoActivity hotSpotInfoActivity, Pair pair)
    {
        super();
        activity = hotSpotInfoActivity;
        labelAndNumber = pair;
    }

    final HotSpotInfoActivity activity;
    final Pair labelAndNumber;
}
