/*
 * Forwards an SMS-sent result to RegistrationService: every extra of the incoming intent is
 * copied, and the broadcast's result code from getResultCode is added as "smsSentResultCode".
 */
package com.talrovel.accuroam.receivers;

import android.content.Context;
import android.content.Intent;

import com.talrovel.accuroam.service.RegistrationService;

public class OnRegistrationSmsSendBroadcastReceiver extends AccurisBroadcastReceiver {

    @Override
    public final void handleReceive(Context context, Intent intent) {
        int resultCode = getResultCode();
        Intent serviceIntent = new Intent(context, RegistrationService.class);
        serviceIntent.putExtras(intent.getExtras());
        serviceIntent.putExtra("smsSentResultCode", resultCode);
        context.startService(serviceIntent);
    }

}
