/*
 * A list-dialog handler on HotSpotInfoActivity that opens the dialer prefilled with the chosen
 * phone number.
 */
package com.talrovel.accuroam.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class DialNumberListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        Intent intent = new Intent("android.intent.action.DIAL");
        // which is the tapped row's index into numbers, so the array order must match the order of
        // the dialog's rows. 0x10000000 is FLAG_ACTIVITY_NEW_TASK.
        intent.setData(Uri.parse("tel:" + numbers[which]));
        intent.setFlags(0x10000000);
        activity.startActivity(intent);
    }

    DialNumberListener(HotSpotInfoActivity hotSpotInfoActivity, String phoneNumbers[])
    {
        super();
        activity = hotSpotInfoActivity;
        numbers = phoneNumbers;
    }

    final HotSpotInfoActivity activity;
    final String numbers[];
}
