/*
 * Background job started by UpdateHotspotConfirmDialog: off the UI thread, it registers
 * StatusActivity's connecting receiver and connects to, or adds, the dialog's target network.
 */
package com.talrovel.accuroam.activities;

import android.os.AsyncTask;

import com.talrovel.accuroam.util.WifiUtils;

final class HotspotUpdateTask extends AsyncTask {
    private final UpdateHotspotConfirmDialog confirmation;

    @Override
    protected Object doInBackground(Object[] aobj) {
        confirmation.activity.registerConnectingReceiver();
        WifiUtils.connectOrAddNetwork(confirmation.activity, confirmation.target);
        return null;
    }

    /**
     * Nothing happens after the work finishes; the result is always null.
     */
    @Override
    protected void onPostExecute(Object obj) {
    }

    HotspotUpdateTask(UpdateHotspotConfirmDialog confirmdialog) {
        super();
        confirmation = confirmdialog;
    }
}
