package com.talrovel.accuroam.activities;

import android.os.Handler;

final class PollRunnable implements Runnable {
    private final StatusActivity activity;
    private final boolean retry;
    private final Handler handler;

    PollRunnable(StatusActivity statusActivity, boolean retry, Handler handler) {
        this.activity = statusActivity;
        this.retry = retry;
        this.handler = handler;
    }

    @Override
    public void run() {
        // While paused, this runnable is never passed to searchHotSpots.
        if (this.activity.paused) {
            if (this.retry) {
                this.activity.tryDismissSplashScreen();
            }

            this.activity.searchPending = true;
        } else {
            // Passes its own handler and itself to searchHotSpots.
            this.activity.searchHotSpots(this.handler, this);
        }
    }
}
