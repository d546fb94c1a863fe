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
        // While paused, this runnable is never passed to access$300.
        if (this.activity.paused) {
            if (this.retry) {
                StatusActivity.access$1700(this.activity);
            }

            StatusActivity.access$1800(this.activity);
        } else {
            // Passes its own handler and itself to access$300.
            StatusActivity.access$300(this.activity, this.handler, this);
        }
    }
}
