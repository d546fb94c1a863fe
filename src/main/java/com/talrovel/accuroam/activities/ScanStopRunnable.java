/*
 * Refreshes the location controller's country list with the flag false, the counterpart of
 * ScanStartRunnable's true.
 */
package com.talrovel.accuroam.activities;

final class ScanStopRunnable implements Runnable {
    private final StatusActivity activity;

    @Override
    public void run() {
        activity.locationSearchController.updateCountries(false);
    }

    ScanStopRunnable(StatusActivity statusActivity) {
        activity = statusActivity;
    }
}
