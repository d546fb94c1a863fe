/*
 * Confirms connecting to a target network; both answers remove this dialog, number 9, and yes also
 * shows progress dialog 11 and starts HotspotUpdateTask.
 */
package com.talrovel.accuroam.activities;

import android.content.Context;
import android.os.Bundle;

import com.talrovel.accuroam.activities.ui.YesNoDialog;

final class UpdateHotspotConfirmDialog extends YesNoDialog {
    /**
     * activity and target are package-visible because HotspotUpdateTask reads them through this
     * dialog.
     */
    final StatusActivity activity;
    private final Bundle progressArgs;
    final String target;

    @Override
    public void onCancelled() {
        activity.removeDialog(9);
    }

    @Override
    public void onAccepted() {
        activity.removeDialog(9);
        // Dialog 11 is the one ConnectionWaitReceiver closes on connection or after 8 seconds.
        activity.showDialog(11, progressArgs);
        activity.registerConnectingReceiver();
        new HotspotUpdateTask(this).execute();
    }

    UpdateHotspotConfirmDialog(StatusActivity activity, Context ctx, String title, String question, String positiveLabel, String negativeLabel,
            Bundle progressArgs, String target) {
        super(ctx, title, question, true, positiveLabel, negativeLabel);
        this.activity = activity;
        this.progressArgs = progressArgs;
        this.target = target;
    }
}
