/*
 * Each message closes dialog 6 and refreshes the usage meter.
 */
package com.talrovel.accuroam.activities;

import android.os.Handler;
import android.os.Message;

final class DialogDismissHandler extends Handler {
    private final StatusActivity activity;

    @Override
    public void dispatchMessage(Message message) {
        activity.removeDialog(6);
        activity.updateUsageMeter();
    }

    DialogDismissHandler(StatusActivity statusActivity) {
        this.activity = statusActivity;
    }
}
