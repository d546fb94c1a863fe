/*
 * Shows the found hotspots with the current signal level, dismisses the splash screen, schedules
 * the next poll when it can, and then checks the location provider.
 */
package com.talrovel.accuroam.activities;

import android.os.Handler;

import java.util.List;

final class SearchResultsCallback extends AddressCallback {
    private final StatusActivity activity;
    private final Handler        handler;
    private final Runnable       runnable;

    SearchResultsCallback(StatusActivity activity, Handler handler, Runnable runnable) {
        super();
        this.activity = activity;
        this.handler = handler;
        this.runnable = runnable;
    }

    @Override
    public void onAddressListReady(List list) {
        activity.showMatchedHotSpots(list, activity.rssiMonitor);
        activity.tryDismissSplashScreen();
        // When both are set, the runnable runs again 3000 ms later, which gives a repeating poll;
        // with either one null the search is one-off.
        if (handler != null && runnable != null) {
            handler.postDelayed(runnable, 3000L);
        }
        activity.checkLocationProvider();
    }
}
