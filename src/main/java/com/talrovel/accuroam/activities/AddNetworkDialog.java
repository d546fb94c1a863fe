/*
 * A yes/no prompt that, when accepted, opens AddNetworkActivity for one scanned network. The
 * constructor reads the scan result and a network type from a Bundle before the dialog is shown.
 * onAccepted then passes both on as intent extras.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.YesNoDialog;
import com.talrovel.accuroam.model.hotspot.SsidType;

public final class AddNetworkDialog extends YesNoDialog
{
    public final void loadArguments(Bundle bundle)
    {
        scanResult = (ScanResult)bundle.getParcelable("scanResult");
        int i = bundle.getInt("type");
        SsidType ssidType;
        // The type arrives as an enum ordinal. A value of -1 means no type and yields null. Any
        // other value indexes SsidType.values(), so 0 picks the first constant and a value outside
        // the enum's range throws.
        if(i != -1)
            ssidType = SsidType.values()[i];
        else
            ssidType = null;
        networkType = ssidType;
    }

    @Override
    public final void onAccepted()
    {
        Intent intent = new Intent(getContext(), AddNetworkActivity.class);
        intent.putExtra("networkToAdd", scanResult);
        intent.putExtra("networkType", networkType);
        getContext().startActivity(intent);
    }

    public AddNetworkDialog(Activity activity, Bundle bundle)
    {
        super(activity, R.string.dialog_add_network_title, R.string.dialog_add_network, false);
        loadArguments(bundle);
    }

    private ScanResult scanResult;
    private SsidType networkType;
}
