/*
 * Receives registration codes from the registration work and drives RegistrationProgressActivity.
 * It advances the progress bar, stores the registered flag, sets the activity result and finishes
 * the activity.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.talrovel.accuroam.AppPreferences;

final class RegistrationProgressHandler extends Handler {

    final RegistrationProgressActivity activity;
    final ProgressBar progressBar;


    RegistrationProgressHandler(final RegistrationProgressActivity activity, final ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    // 170 advances the progress bar; any other code ends registration, 255 meaning success
    @Override
    public final void handleMessage(final Message message) {
        if (message.what == 170) {
            this.progressBar.incrementProgressBy(1);
        } else {
            boolean registered;
            Intent intent;
            if (message.what == 255) {
                registered = true;
            } else {
                registered = false;
            }
            // Stored for both outcomes, so a failure overwrites an earlier true value.
            AppPreferences.setBoolean(this.activity, "registered", registered);
            if (registered) {
                this.activity.setResult(Activity.RESULT_OK);
            } else {
                // A failure result uses code 0, which is RESULT_CANCELED, and carries the reason
                // code plus any text. message.obj must be a String when it is present.
                intent = new Intent();
                intent.putExtra("reason", message.what);
                if (message.obj != null) {
                    intent.putExtra("message", (String) message.obj);
                }
                this.activity.setResult(0, intent);
                // Code 254 also adds signUpToSocRequired to the same Intent object that was passed
                // to setResult.
                if (message.what == 254) {
                    intent.putExtra("signUpToSocRequired", true);
                }
            }
            this.activity.finish();
        }
    }
}
