/*
 * Refreshes the location controller's country list with the flag true; ScanStopRunnable does the
 * same with false.
 */
package com.talrovel.accuroam.activities;

final class ScanStartRunnable implements Runnable {
    private final StatusActivity activity;

    @Override
    public void run() {
        activity.locationSearchController.updateCountries(true);
    }

    ScanStartRunnable(StatusActivity statusActivity) {
        activity = statusActivity;
    }
}
